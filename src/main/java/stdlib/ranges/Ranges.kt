/*
 * Clamps an Int from below: 3.coerceAtLeast(5) is 5, and 7.coerceAtLeast(5) is 7.
 */
package stdlib.ranges

fun Int.coerceAtLeast(minimumValue: Int): Int {
    return if (this < minimumValue) minimumValue else this
}
