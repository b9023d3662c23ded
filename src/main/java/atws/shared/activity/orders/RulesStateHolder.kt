package atws.shared.activity.orders

/**
 * The state of the order rules of a screen: rulesEvent is set when all its rules requests ended,
 * and cleared once the screen used it; updateConditionListEvent when the conditions list has new
 * data (the base currencies of its daily P&L conditions).
 */
data class RulesStateHolder(
    var rulesEvent: UpdateRulesEvent?,
    val updateConditionListEvent: UpdateConditionListEvent? = null
) {
    fun setUpdateEvent(event: UpdateRulesEvent?) {
        rulesEvent = event
    }
}

/** The rules of a screen were received (or failed): the screen reads them again. */
class UpdateRulesEvent
