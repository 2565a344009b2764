package unnamed

public class ky1(start: Int, endInclusive: Int) : iy1(start, endInclusive, 1), hy1<Int> {

    /**
     * Start greater than end means empty.
     */
    override fun isEmpty(): Boolean = a() > b()

    override fun equals(other: Any?): Boolean {
        if (other !is ky1) return false
        // All empty ranges are equal to each other, whatever their bounds.
        return isEmpty() && other.isEmpty() || a() == other.a() && b() == other.b()
    }

    override fun hashCode(): Int {
        if (isEmpty()) return -1
        // For example, 2..5 hashes to 31*2+5 = 67.
        return 31 * a() + b()
    }

    override fun toString(): String = "${a()}..${b()}"

    companion object {
        public val EMPTY: ky1 = ky1(1, 0)
    }
}
