package screenertable

/**
 * The layout of a screener table (the screener list logic's column width data): each column's
 * width in pixels, in column order; whether a header click sorts the table (a custom scanner's
 * run; a factor ranking has its own order); and whether a row's separator starts after the first
 * column rather than at the row's start.
 */
data class ScreenerSnapshot(
    private val columnWidths: List<Int>,
    private val sortable: Boolean,
    private val indentSeparator: Boolean
) {
    fun columnWidths(): List<Int> = columnWidths

    fun isSortable(): Boolean = sortable

    fun indentSeparator(): Boolean = indentSeparator
}
