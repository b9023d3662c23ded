package atws.shared.conditions

/**
 * Where a condition cell takes the unit shown beside its input: the condition's own unit string,
 * the unit of the market data the cell shows, or the currency of the condition's contract.
 */
enum class ConditionUnitStringSource {
    NORMAL,
    MARKET_DATA,
    RECORD_CURRENCY
}
