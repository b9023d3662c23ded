package oca

/**
 * What the one-cancels-another screen shows: the group's orders, the error of the last change (null
 * when there is none) and whether the group can be confirmed.
 */
data class OcaOrderState(
    val orders: List<ChildOrder>,
    val error: String?,
    val confirmEnabled: Boolean,
)
