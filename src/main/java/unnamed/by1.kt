package unnamed

/**
 * An iterator over Ints; next() hands on to a(), which subclasses implement.
 */
abstract class by1 : Iterator<Int> {

    final override fun next(): Int = a()

    abstract fun a(): Int
}
