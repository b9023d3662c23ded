package atws.activity.orders.orderconditions

/**
 * A place in the conditions list, named by its cellRefId: it holds the item shown there, which is
 * replaced as the user edits the condition.
 */
class ConditionCell(val cellRefId: String, var item: IConditionItem)
