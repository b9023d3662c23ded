package atws.activity.brivinex

/**
 * A counter tile of the trade launchpad: how many (orders, trades ...) as text, its name, the page it
 * opens, and whether the row keeps its tiles on one line.
 */
data class TradePageCounterItem(
    val count: String?,
    val name: String,
    val type: TradePageCounterType,
    val isInline: Boolean
) : TradePageCounterColumn {
    /** One tile a type. */
    val itemKey: TradePageCounterType
        get() = type

    override fun getColumnId(): Int = TradePageCounterColumn.Type.Item.id
}
