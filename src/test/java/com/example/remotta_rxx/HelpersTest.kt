/*
 * Plain JUnit tests for ArraySearch's binary searches and for ThreadLocalRandomSource's per-thread
 * Random.
 */
package com.example.remotta_rxx

import app.arrays.ArraySearch
import app.random.ThreadLocalRandomSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class HelpersTest {
    @Test fun binarySearchFindsOrGivesTheInvertedInsertionPoint() {
        val ints = intArrayOf(1, 3, 5, 7, 99)
        // With size 4, key 5 is found at index 2. Key 6 would be inserted at index 3, so its
        // result is 3.inv(), which is -4.
        assertEquals(2, ArraySearch.searchInts(4, 5, ints))
        assertEquals(3.inv(), ArraySearch.searchInts(4, 6, ints))
        // Only the first size elements count
        assertEquals(4.inv(), ArraySearch.searchInts(4, 99, ints))
        val longs = longArrayOf(-5L, 0L, 1L shl 40)
        assertEquals(2, ArraySearch.searchLongs(longs, 3, 1L shl 40))
        // -6 is below every element, so its insertion point is 0 and the result is 0.inv(), which
        // is -1.
        assertEquals(0.inv(), ArraySearch.searchLongs(longs, 3, -6L))
    }

    @Test fun eachThreadHasItsOwnRandom() {
        val source = ThreadLocalRandomSource()
        val mine = source.random()
        assertSame(mine, source.random())
        var other: java.util.Random? = null
        Thread { other = source.random() }.apply { start(); join() }
        assertNotSame(mine, other)
    }
}
