// Renders lambdas for toString without kotlin-reflect (cut-down kotlin.jvm.internal.Reflection).
package stdlib.jvm.internal

object Reflection {
    /**
     * The lambda class's first generic interface, for example "stdlib.jvm.internal.FunctionBase<java.lang.String>";
     * classes that have none fall back to their own name.
     */
    fun renderLambdaToString(lambda: Lambda<*>): String {
        // genericInterfaces keeps type arguments, unlike interfaces. When the class has no
        // interfaces, genericSuperclass is used.
        val type = lambda.javaClass.genericInterfaces.firstOrNull()
            ?: lambda.javaClass.genericSuperclass
        // A plain Class prints with an "interface " or "class " prefix; a parameterized type
        // prints without one.
        return type.toString().removePrefix("interface ").removePrefix("class ")
    }
}
