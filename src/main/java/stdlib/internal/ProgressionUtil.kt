// Last element of an arithmetic progression (cut-down kotlin.internal.ProgressionUtil).
package stdlib.internal

// a mod b, always in [0, b) for b > 0.
private fun mod(a: Int, b: Int): Int {
    val mod = a % b
    // Kotlin's % takes the sign of a, so -1 % 3 is -1; adding b makes it 2.
    return if (mod >= 0) mod else mod + b
}

// (a - b) mod c, without overflowing.
private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)

/**
 * The last element reachable from start by step without passing end; for start 1, end 10, step 3
 * it is 10, for end 9 it is 7. Empty progressions give end unchanged.
 */
fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
    // Mirror of the positive case: start 10, end 1, step -3 gives 1 (10, 7, 4, 1).
    step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
    else -> throw IllegalArgumentException("Step is zero.")
}
