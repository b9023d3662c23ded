package atws.activity.orders.orderconditions

/**
 * The top or bottom edge of a group of and-ed conditions in the conditions list (the subscription
 * names it EdgeItem): upward is the group's top edge.
 */
class GroupVerticalEdgeItem(private val id: String, private val upward: Boolean) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.GROUP_VERTICAL_EDGE

    override fun getId(): String = id

    fun isUpward(): Boolean = upward
}
