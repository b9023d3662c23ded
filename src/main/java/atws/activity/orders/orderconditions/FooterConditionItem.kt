package atws.activity.orders.orderconditions

/** The footer row at the end of the conditions list. */
class FooterConditionItem(private val id: String) : IConditionItem {
    override fun getType(): IConditionItem.ConditionItemType = IConditionItem.ConditionItemType.FOOTER

    override fun getId(): String = id
}
