/*
 * Binary searches over the sorted first size elements of an Int or Long array, plus shared empty
 * arrays. A miss returns the bitwise inverse of the insertion point, so any negative result is
 * inverted back to where the value would go.
 */
package app.arrays

object ArraySearch {
    @JvmField
    val EMPTY_INTS = IntArray(0)
    @JvmField
    val EMPTY_OBJECTS = arrayOf<Any>()

    // Binary search over the first [size] elements; returns the index or the inverted insertion point
    fun searchInts(size: Int, value: Int, array: IntArray): Int {
        var low = 0
        var high = size - 1
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high overflows Int.
            val mid = (low + high) ushr 1
            val midValue = array[mid]
            when {
                midValue < value -> low = mid + 1
                midValue > value -> high = mid - 1
                else -> return mid
            }
        }
        // Searching 5 in [1, 3, 7] with size 3 ends with low 2 and returns -3; size 0 returns -1.
        return low.inv()
    }

    // Binary search over the first [size] elements; returns the index or the inverted insertion point
    fun searchLongs(array: LongArray, size: Int, value: Long): Int {
        var low = 0
        var high = size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = array[mid]
            when {
                midValue < value -> low = mid + 1
                midValue > value -> high = mid - 1
                else -> return mid
            }
        }
        return low.inv()
    }
}
