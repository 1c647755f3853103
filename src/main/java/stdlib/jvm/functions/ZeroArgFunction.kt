/*
 * A function type with no parameters that returns a nullable value of any type.
 */
package stdlib.jvm.functions

interface ZeroArgFunction {
    fun invoke(): Any?
}
