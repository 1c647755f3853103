package stdlib.ranges

import kotlin.collections.IntIterator
import stdlib.internal.getProgressionLastElement

/**
 * Holds first, last and step; iteration comes entirely from these three values through
 * IntProgressionIterator.
 */
open class IntProgression internal constructor(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {
    init {
        if (step == 0)
            throw IllegalArgumentException("Step must be non-zero.")
        // Int.MIN_VALUE has no positive counterpart, so negating such a step would overflow.
        if (step == Int.MIN_VALUE)
            throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    val first: Int = start

    /**
     * The last element in the progression.
     */
    val last: Int = getProgressionLastElement(start, endInclusive, step)

    /**
     * The step of the progression.
     */
    private val step: Int = step

    /**
     * The iterator works out emptiness from the sign of step.
     */
    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    companion object
}
