package trades

/**
 * The orders of the trades list, by the id the settings keep (the last one the user picked): by
 * date (newest first), by symbol either way, or buys before sells and the other way round.
 */
enum class TradeSortMethod(val id: String) {
    DATE("date"),
    ALPHABETICAL_SYMBOL("symbol"),
    ALPHABETICAL_SYMBOL_REVERSED("symbol_reversed"),
    BUYS_AND_SELLS("buys_sells"),
    SELLS_AND_BUYS("sells_buys");

    companion object {
        fun getDefault(): TradeSortMethod = DATE
    }
}
