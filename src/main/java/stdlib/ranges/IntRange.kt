/*
 * An ascending progression with step 1. Every empty range equals every other and hashes to -1; for
 * example, 5..2 equals EMPTY (1..0).
 */
package stdlib.ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
    }

    override fun equals(other: Any?): Boolean =
            other is IntRange && (isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last)

    override fun hashCode(): Int =
            if (isEmpty()) -1 else 31 * first + last

    fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"
}
