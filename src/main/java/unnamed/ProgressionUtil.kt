package unnamed

/**
 * Returns the remainder of dividing [a] by [b], shifted by [b] when it is negative.
 */
internal fun floorMod(a: Int, b: Int): Int {
    // Kotlin % keeps the dividend's sign, so -7 % 3 is -1, which becomes 2. This assumes b is
    // positive.
    val remainder = a % b
    return if (remainder < 0) remainder + b else remainder
}

/**
 * Calculates the final element of a progression defined by its [first], [last] and [step] elements.
 *
 * Returns the endInclusive value of `(first..last step step)` range.
 * Throws [IllegalArgumentException] when [step] is zero.
 */
internal fun getProgressionLastElement(first: Int, last: Int, step: Int): Int {
    if (step > 0) {
        if (first >= last) return last
        // For example, first 1, last 10, step 4: (10 mod 4 - 1 mod 4) mod 4 = 1, giving 9, the
        // last of 1, 5, 9.
        return last - differenceModulo(last, first, step)
    } else {
        // Only zero reaches this point with step >= 0.
        if (step >= 0) throw IllegalArgumentException("Step is zero.")
        if (first <= last) return last
        return last + differenceModulo(first, last, -step)
    }
}

/**
 * Returns the difference of [a] and [b] modulo [c].
 */
private fun differenceModulo(a: Int, b: Int, c: Int): Int {
    return floorMod(floorMod(a, c) - floorMod(b, c), c)
}
