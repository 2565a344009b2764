/*
 * Closed Int range with step 1 that is both an IntProgression and a ClosedRange, reporting first
 * and last as its bounds.
 */
package unnamed

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    override val start: Int get() = first

    override val endInclusive: Int get() = last

    /**
     * Start greater than end means empty.
     */
    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean {
        if (other !is IntRange) return false
        // All empty ranges are equal to each other, whatever their bounds.
        return isEmpty() && other.isEmpty() || first == other.first && last == other.last
    }

    /**
     * Every empty range hashes to -1, matching equals, which treats all empty ranges as one. For
     * other ranges overflow wraps silently, and equal ranges still hash alike.
     */
    override fun hashCode(): Int {
        if (isEmpty()) return -1
        // For example, 2..5 hashes to 31*2+5 = 67.
        return 31 * first + last
    }

    override fun toString(): String = "$first..$last"

    companion object {
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
