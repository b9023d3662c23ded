package trades

/**
 * The field of the trades data that a trade filter narrows (FilterTradesViewModel.TradeFilterType's backend data field).
 */
enum class FilteringField {
    ASSET_CLASS,
    ORDER_TYPE,
    ORDER_SIDE,
    CURRENCY,
    OPTION_SIDE,
    REALIZED_PNL,
    SYMBOL,
    ORDER_ID
}
