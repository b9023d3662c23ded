package atws.activity.orders.posttrade

import atws.app.R
import fields.FieldDefs
import orders.OrderRulesResponse
import orders.OrderStatusRecord
import orders.list.OrderStore
import resources.ResourceStrings

/**
 * The rows of a post-trade order summary: each is read from an order of the order list (its
 * message) or from the status of the screen's own order. An empty value leaves the row out.
 */
enum class OrderSummaryData(private val labelId: Int, private val field: FieldDefs.StringField) {
    ORDER_TYPE(R.string.POST_TRADE_SUMMARY_ORDER_TYPE, FieldDefs.ORDER_TYPE) {
        override fun fromStatus(record: OrderStatusRecord): String? = record.orderType()
    },
    QUANTITY(R.string.QUANTITY, FieldDefs.QUANTITY) {
        override fun fromStatus(record: OrderStatusRecord): String? = record.quantity()?.toString()
    },
    LIMIT_PRICE(R.string.LIMIT, FieldDefs.LIMIT_PRICE) {
        override fun fromStatus(record: OrderStatusRecord): String? = record.limitPrice()
    },
    STOP_PRICE(R.string.POST_TRADE_SUMMARY_STOP_PRICE, FieldDefs.AUX_PRICE) {
        override fun fromStatus(record: OrderStatusRecord): String? = record.stopPrice()
    };

    val label: String
        get() = ResourceStrings.getString(labelId)

    abstract fun fromStatus(record: OrderStatusRecord): String?

    fun getValueFromOrderRecord(order: OrderStore): String? = field.read(order.message())

    /** The row of the screen's order while its rules have come (the summary shows then). */
    fun getValueFromOrderStatusRecordAndOrderRulesResponse(record: OrderStatusRecord, rules: OrderRulesResponse): String? = fromStatus(record)
}
