package unnamed

/**
 * A progression from first towards last by step. b() is the last element actually reached, so
 * iteration through jy1 always ends on it.
 */
open class iy1(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {

    private val first = start

    private val last = getProgressionLastElement(start, endInclusive, step)

    fun a(): Int = first

    fun b(): Int = last

    override fun iterator(): by1 = jy1(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    companion object e {
        fun a(start: Int, end: Int, step: Int): iy1 = iy1(start, end, step)
    }
}
