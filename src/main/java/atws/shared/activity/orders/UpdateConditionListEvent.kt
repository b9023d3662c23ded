package atws.shared.activity.orders

/** A one-off request that the condition list be rebuilt; each change makes a new one, so it is never equal to the last. */
class UpdateConditionListEvent
