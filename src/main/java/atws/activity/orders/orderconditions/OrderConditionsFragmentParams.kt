/*
 * Holds the inputs for the order conditions screen. Gson serializes each property under a name
 * equal to the property's own name. The last three properties have defaults, and the getters at
 * the end return some fields under other names.
 */
package atws.activity.orders.orderconditions

import com.google.gson.annotations.SerializedName
import orders.TimeInForce

data class OrderConditionsFragmentParams(
    @SerializedName("orderConditionsMessageJson")
    val orderConditionsMessageJson: String?,

    @SerializedName("availableConditionListJson")
    val availableConditionListJson: String,

    @SerializedName("isConditionalCancellationAllowed")
    val isConditionalCancellationAllowed: Boolean,

    @SerializedName("isOutsideTradingHoursAllowed")
    val isOutsideTradingHoursAllowed: Boolean,

    @SerializedName("timeInForceTokenDisplayName")
    val timeInForceTokenDisplayName: String,

    @SerializedName("useListAnimations")
    val useListAnimations: Boolean,

    @SerializedName("isModifyMode")
    val isModifyMode: Boolean,

    @SerializedName("selectedAccountOrAllocId")
    val selectedAccountOrAllocId: String,

    @SerializedName("contractConidEx")
    val contractConidEx: String,

    @SerializedName("cancelIfSupportedOrderTypeDisplayNames")
    val cancelIfSupportedOrderTypeDisplayNames: List<String>,

    @SerializedName("alertSource")
    val alertSource: String? = null,

    @SerializedName("alertActionType")
    val alertActionType: String? = null,

    @SerializedName("isPageLoading")
    val isPageLoading: Boolean = false
) {
    /**
     * True only when parsing the display name, with false as the second argument, yields
     * TimeInForce.GTC.
     */
    val isGtc: Boolean
        get() = TimeInForce.parse(timeInForceTokenDisplayName, false) == TimeInForce.GTC

    /**
     * The four getters from here on return their fields unchanged, not inverted. For example,
     * hideExtHoursInfo is true exactly when isOutsideTradingHoursAllowed is true.
     */
    val canBeModified: Boolean
        get() = isConditionalCancellationAllowed

    val notCancellableConditions: List<String>
        get() = cancelIfSupportedOrderTypeDisplayNames

    val hideExtHoursInfo: Boolean
        get() = isOutsideTradingHoursAllowed

    val extHoursInfoParam: String
        get() = timeInForceTokenDisplayName
}
