package atws.activity.orders.orderconditions

/**
 * The condition types an order may have (the conditions screen's availableConditionListJson): each
 * by its key, with the security types its tool search offers (description; null for a type that
 * needs no contract).
 */
data class AvailableConditionList(val conditions: List<AvailableCondition>)

data class AvailableCondition(val key: String, val description: List<String>?)
