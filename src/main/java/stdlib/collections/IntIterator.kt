// An iterator over Ints without boxing in nextInt (cut-down kotlin.collections.IntIterator).
package stdlib.collections

abstract class IntIterator : Iterator<Int> {
    final override fun next(): Int = nextInt()

    abstract fun nextInt(): Int
}
