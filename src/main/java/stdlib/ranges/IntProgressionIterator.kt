/*
 * Steps from first by step and stops once it has returned last itself, so it relies on last being
 * reachable by stepping; for example, first 1, last 7 and step 3 yield 1, 4, 7. An empty
 * progression starts with hasNextValue false.
 */
package stdlib.ranges

import java.util.NoSuchElementException
import kotlin.collections.IntIterator

internal class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    private var hasNextValue: Boolean = if (step > 0) first <= last else first >= last
    private var next: Int = if (hasNextValue) first else last

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        }
        else {
            next += step
        }
        return value
    }
}
