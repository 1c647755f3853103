// Marker for compiled lambdas and function references (cut-down kotlin.jvm.internal.FunctionBase).
package stdlib.jvm.internal

/**
 * It has no members. Because R is out, a FunctionBase<String> is accepted where a
 * FunctionBase<Any> is expected.
 */
interface FunctionBase<out R>
