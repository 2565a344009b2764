package unnamed

/**
 * A closed range of comparable values.
 */
interface hy1<T : Comparable<T>> {

    fun isEmpty(): Boolean
}
