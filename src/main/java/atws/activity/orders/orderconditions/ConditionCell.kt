package atws.activity.orders.orderconditions

/**
 * A place in the conditions list, named by its id (the cellRefId of its item): it holds the item
 * shown there, which is replaced as the user edits the condition.
 */
class ConditionCell(val id: String, var item: IConditionItem)
