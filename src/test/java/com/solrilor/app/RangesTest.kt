package com.solrilor.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.coerceAtLeast
import unnamed.coerceAtMost
import unnamed.downTo
import unnamed.getProgressionLastElement
import unnamed.jy1
import unnamed.ky1
import unnamed.toMutableList

class RangesTest {

    @Test
    fun rangesAndProgressions() {
        val down = 5 downTo 1
        assertTrue(down.iterator() is jy1)
        assertEquals(listOf(5, 4, 3, 2, 1), down.toList())
        assertEquals(emptyList<Int>(), (1 downTo 5).toList())
        assertTrue((1 downTo 5).isEmpty())

        assertTrue(ky1.EMPTY.isEmpty())
        assertFalse(ky1(2, 5).isEmpty())
        assertEquals(ky1(3, 1), ky1(9, 0))
        assertEquals(ky1(2, 5), ky1(2, 5))
        assertFalse(ky1(2, 5) == ky1(2, 6))
        assertEquals(67, ky1(2, 5).hashCode())
        assertEquals(-1, ky1.EMPTY.hashCode())
        assertEquals("2..5", ky1(2, 5).toString())

        assertEquals(5, 3.coerceAtLeast(5))
        assertEquals(8, 8.coerceAtLeast(5))
        assertEquals(5, 8.coerceAtMost(5))
        assertEquals(3, 3.coerceAtMost(5))

        val source = listOf(1, 2)
        val copy = source.toMutableList()
        copy.add(3)
        assertNotSame(source, copy)
        assertEquals(listOf(1, 2), source)

        assertEquals(9, getProgressionLastElement(1, 10, 4))
        assertEquals(2, getProgressionLastElement(10, 1, -4))
        try {
            getProgressionLastElement(1, 10, 0)
            throw AssertionError("zero step accepted")
        } catch (e: IllegalArgumentException) {
        }
    }
}
