package viewport

/**
 * The rows a list shows now: indexes first..last, both included.
 */
data class ViewPort(val first: Int, val last: Int) {
    fun contains(index: Int): Boolean = index in first..last
}
