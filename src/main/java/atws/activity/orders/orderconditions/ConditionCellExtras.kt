package atws.activity.orders.orderconditions

/**
 * What the screen loaded for a condition cell: the order rules of its contract (priceRuleResult),
 * the contract's record once its data came (contractDetails), the account's daily P&L and margin
 * cushion, and the price trigger methods the cell may choose from.
 */
data class ConditionCellExtras(
    val priceRuleResult: OrderRulesMarketDataManager.ConditionPriceRuleResult? = null,
    val contractDetails: Any? = null,
    val dailyPnl: String? = null,
    val dailyPnlCurrency: String? = null,
    val marginCushion: String? = null,
    val priceMethods: List<String>? = PriceTriggerMethod.values().map { it.id }
) {
    fun priceRuleResult(): OrderRulesMarketDataManager.ConditionPriceRuleResult? = priceRuleResult

    /** The unit of a value that the account's data gives (the daily P&L's currency). */
    fun unitString(): String? = dailyPnlCurrency
}
