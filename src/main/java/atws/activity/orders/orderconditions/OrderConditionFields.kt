package atws.activity.orders.orderconditions

import columns.ColumnIds

/**
 * The market data fields of the condition cells. Every cell names its contract (symbol and
 * exchange, its description, security type for the logo, currency for the price's unit); each
 * condition type adds the value it watches (OrderConditionType: the last price, change percent,
 * volume, shortable shares, fee rate). fields() is all of them: what a screen asks for when its
 * contracts may go into a condition.
 */
object OrderConditionFields {
    private val CONTRACT = listOf(
        ColumnIds.SYMBOL, ColumnIds.EXCHANGE, ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.SEC_TYPE, ColumnIds.CURRENCY
    )

    @JvmStatic
    fun contractFields(): List<Int> = CONTRACT

    @JvmStatic
    fun lastPriceFields(): List<Int> = CONTRACT + ColumnIds.LAST

    @JvmStatic
    fun changePercentFields(): List<Int> = CONTRACT + listOf(ColumnIds.LAST, ColumnIds.CHANGE_PERCENT)

    @JvmStatic
    fun volumeFields(): List<Int> = CONTRACT + ColumnIds.VOLUME

    @JvmStatic
    fun shortableSharesFields(): List<Int> = CONTRACT + ColumnIds.SHORTABLE_SHARES

    @JvmStatic
    fun feeRateFields(): List<Int> = CONTRACT + ColumnIds.FEE_RATE

    @JvmStatic
    fun fields(): List<Int> =
        (lastPriceFields() + changePercentFields() + volumeFields() + shortableSharesFields() + feeRateFields()).distinct()
}
