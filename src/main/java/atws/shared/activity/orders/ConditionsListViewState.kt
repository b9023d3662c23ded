/*
 * Holds one mutable, nullable condition-list update event as view state.
 */
package atws.shared.activity.orders

data class ConditionsListViewState(
    var updateConditionListEvent: UpdateConditionListEvent?
)
