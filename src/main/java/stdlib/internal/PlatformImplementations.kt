// Platform hooks the stdlib calls (cut-down kotlin.internal.PlatformImplementations).
package stdlib.internal

open class PlatformImplementations {
    /**
     * Java throws IllegalArgumentException when exception is cause itself, and
     * NullPointerException when it is null.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // The JDK's own method: kotlin's extension probes android.os.Build first.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        (cause as java.lang.Throwable).addSuppressed(exception)
    }
}
