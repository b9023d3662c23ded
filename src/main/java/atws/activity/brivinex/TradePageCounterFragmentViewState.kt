/*
 * Bundles display strings for the required order and trade counts and three optional counts.
 */
package atws.activity.brivinex

data class TradePageCounterFragmentViewState(
    val orderCountStr: String,
    val tradeCountStr: String,
    val itmOptionCountStr: String?,
    val optionsCountStr: String?,
    val recurringInvestmentCountStr: String?
)
