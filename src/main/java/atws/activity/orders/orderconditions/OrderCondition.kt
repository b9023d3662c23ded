package atws.activity.orders.orderconditions

/**
 * One condition of an order: its type (the key of its condition type), how it joins the condition
 * before it ("and", "or"; null for the first) and its values. The order carries its conditions as
 * JSON (OrderConditionsMessage).
 */
data class OrderCondition(
    val type: String,
    val checkMethod: String?,
    val param: OrderConditionParam
) {
    /** The contract a condition watches; its conid is the conidEx of the condition's contract. */
    class Contract(private val conidEx: String?) {
        fun conid(): String? = conidEx
    }

    fun type(): String = type

    fun contract(): Contract = Contract(param.conId)
}

/**
 * The conditions of an order, with the two choices of the conditions screen's header: the option
 * of its selector (isOptionSelected) and whether the order may trigger outside regular hours.
 */
data class OrderConditionDetails(
    val isOptionSelected: Boolean,
    val allowExtHours: Boolean,
    val conditions: List<OrderCondition>
) {
    fun conditions(): List<OrderCondition> = conditions
}

/** The JSON message of an order's conditions. */
data class OrderConditionsMessage(val details: OrderConditionDetails) {
    fun data(): OrderConditionDetails = details

    companion object {
        @JvmStatic
        fun empty() = OrderConditionsMessage(OrderConditionDetails(false, false, emptyList()))
    }
}
