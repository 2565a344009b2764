/*
 * Integer progression with a fixed step. Its first is the start as given, and its last is computed
 * once from start, end and step; iteration and emptiness work only from those two values.
 */
package unnamed

/**
 * A progression from first towards last by step. last is the last element actually reached, so
 * iteration through IntProgressionIterator always ends on it.
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {

    val first = start

    val last = getProgressionLastElement(start, endInclusive, step)

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    companion object {
        fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression = IntProgression(rangeStart, rangeEnd, step)
    }
}
