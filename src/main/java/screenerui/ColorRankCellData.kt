package screenerui

/**
 * The rank colour of a screener cell: the drawable of its side (better or worse than the middle of
 * the column) and its intensity, 0 at the middle to 255 at the column's bound.
 */
data class ColorRankCellData(val colorResId: Int, val intensity: Int)
