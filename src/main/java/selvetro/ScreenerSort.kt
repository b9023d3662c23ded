package selvetro

/** How a multi-sorted screener ranks: its sort keys. */
object ScreenerSort {
    /** A sort key: the factor (its column) a criterion ranks by and its signed weight (the sign is its direction). */
    data class SortKey(val column: String, val direction: Int)
}
