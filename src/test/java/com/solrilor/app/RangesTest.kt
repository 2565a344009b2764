/*
 * Checks the range helpers of package unnamed against known values: downward iteration, emptiness,
 * equality, hash code and text of IntRange, clamping, list copying and the last element of a
 * stepped progression.
 */
package com.solrilor.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.IntProgressionIterator
import unnamed.IntRange
import unnamed.coerceAtLeast
import unnamed.coerceAtMost
import unnamed.downTo
import unnamed.getProgressionLastElement
import unnamed.toMutableList

class RangesTest {

    @Test
    fun rangesAndProgressions() {
        val down = 5 downTo 1
        assertTrue(down.iterator() is IntProgressionIterator)
        assertEquals(listOf(5, 4, 3, 2, 1), down.toList())
        assertEquals(emptyList<Int>(), (1 downTo 5).toList())
        assertTrue((1 downTo 5).isEmpty())

        assertTrue(IntRange.EMPTY.isEmpty())
        assertFalse(IntRange(2, 5).isEmpty())
        // Both ranges are empty (first above last), and empty ranges are equal whatever their
        // bounds.
        assertEquals(IntRange(3, 1), IntRange(9, 0))
        assertEquals(IntRange(2, 5), IntRange(2, 5))
        assertFalse(IntRange(2, 5) == IntRange(2, 6))
        // 31 * 2 + 5 = 67; any empty range hashes to -1.
        assertEquals(67, IntRange(2, 5).hashCode())
        assertEquals(-1, IntRange.EMPTY.hashCode())
        assertEquals("2..5", IntRange(2, 5).toString())

        assertEquals(5, 3.coerceAtLeast(5))
        assertEquals(8, 8.coerceAtLeast(5))
        assertEquals(5, 8.coerceAtMost(5))
        assertEquals(3, 3.coerceAtMost(5))

        val source = listOf(1, 2)
        val copy = source.toMutableList()
        copy.add(3)
        assertNotSame(source, copy)
        assertEquals(listOf(1, 2), source)

        // From 1 by 4 the steps are 1, 5 and 9, and 13 passes 10, so 9 is last; from 10 by -4 they
        // are 10, 6 and 2.
        assertEquals(9, getProgressionLastElement(1, 10, 4))
        assertEquals(2, getProgressionLastElement(10, 1, -4))
        try {
            getProgressionLastElement(1, 10, 0)
            // AssertionError is not the type the catch takes, so it fails the test when no
            // exception came.
            throw AssertionError("zero step accepted")
        } catch (e: IllegalArgumentException) {
        }
    }
}
