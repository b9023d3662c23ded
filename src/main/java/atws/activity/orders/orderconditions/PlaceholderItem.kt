package atws.activity.orders.orderconditions

/**
 * What the conditions list shows in place of a condition cell that is not ready yet (its market data
 * or rules still loading; the subscription names it LogoItem). cellRefId names the cell it stands for.
 */
class PlaceholderItem(private val id: String, val cellRefId: String) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.PLACEHOLDER

    override fun getId(): String = id

    /** The cell it stands for, as ConditionCellItem.conId() names its cell. */
    fun conId(): String = cellRefId
}
