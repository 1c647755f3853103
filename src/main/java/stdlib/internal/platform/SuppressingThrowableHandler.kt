/*
 * A platform implementation whose addSuppressed ignores both arguments, so cause gains nothing.
 */
package stdlib.internal.platform

import stdlib.internal.PlatformImplementations

open class SuppressingThrowableHandler : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Suppressed exceptions are not recorded.
    }
}
