/*
 * Hands out the values from first to last one per nextInt, stopping after it has returned last.
 */
package unnamed

import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, last: Int, val step: Int) : IntIterator() {
    val last = last

    /**
     * An empty progression starts at last, so next never walks past the bound.
     */
    private var next = if (step > 0) {
        if (first <= last) first else last
    } else {
        if (first >= last) first else last
    }

    /**
     * An empty progression starts with nothing left.
     */
    private var hasRemaining = if (step > 0) first <= last else first >= last

    /**
     * For 5 downTo 3 this returns 5, then 4, then 3, which clears hasRemaining; another call finds
     * value equal to last and throws.
     */
    override fun nextInt(): Int {
        val value = next
        // Iteration ends only when next equals last, so last must be reachable from first in whole
        // steps. For example, 1 to 7 by 3 gives 1, 4, 7.
        if (value == last) {
            if (!hasRemaining) throw NoSuchElementException()
            hasRemaining = false
        } else {
            next += step
        }
        return value
    }

    override fun hasNext(): Boolean = hasRemaining
}
