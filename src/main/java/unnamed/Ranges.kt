/*
 * Clamping helpers for Int, plus the infix downTo, which builds a progression stepping by -1
 * through IntProgression.fromClosedRange.
 */
package unnamed

public fun Int.coerceAtLeast(minimumValue: Int): Int {
    // For example, 3.coerceAtLeast(5) is 5, and 8.coerceAtLeast(5) is 8.
    return if (this < minimumValue) minimumValue else this
}

public fun Int.coerceAtMost(maximumValue: Int): Int {
    // For example, 8.coerceAtMost(5) is 5.
    return if (this > maximumValue) maximumValue else this
}

// Descending progression from this value down to [to], stepping by -1
infix fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}
