/*
 * A function type taking four nullable arguments of any type and returning a nullable value.
 */
package stdlib.jvm.functions

interface FourArgFunction {
    fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any?
}
