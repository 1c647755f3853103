/*
 * A base class for lambdas whose toString is rendered by Reflection.renderLambdaToString.
 */
package stdlib.jvm.internal

import java.io.Serializable

abstract class Lambda<out R>(arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
