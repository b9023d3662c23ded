package atws.activity.orders.orderconditions

/**
 * A helper of the conditions screen that follows the condition cells it cares for (their logos, their
 * contracts' order rules): told when a cell is added, updated or the cells are cleared, and asked to refresh.
 */
interface OrderConditionsController2 {
    fun addItem(item: ConditionCellItem)

    fun clearItems()

    fun updateItem(conditionCellRef: ConditionCell)

    fun refresh()
}
