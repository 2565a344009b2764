package unnamed

/** Returns a mutable list, filled with the same elements as this collection. */
fun <T> Collection<T>.toMutableList(): MutableList<T> = ArrayList<T>(this)
