package editor

import account.Account
import android.os.Bundle
import atws.shared.activity.orders.OrderIntentData
import atws.shared.activity.orders.OrderValueKey
import control.ControlRegistry
import control.Record
import orders.OrderTypeToken
import utils.Logger

/**
 * What the focused order editor opens on: the order ticket's extras (OrderIntentData, the activity's
 * intent with the fragment's arguments over it), read under the names the focused flow asks for.
 * What the extras don't hold is what the regular impact ticket opens with (no exchange, regular
 * hours, a new order).
 */
class EditorIntentData(data: Bundle) : OrderIntentData(data) {
    fun record(): Record = record
    fun contractRecord(): Record = record
    fun contract(): Record = record
    fun contractInfo(): Record = record
    fun hasContract(): Boolean = record.conidExch() != null
    fun conid(): Long = record.conid().toLong()
    fun contractId(): String? = record.conidExch()
    fun orderRecord(): Record = sideAdjustedRecord
    fun underlyingRecord(): Record? = underlyingRecord
    fun linkedRecord(): Record? = underlyingRecord
    fun recordSnapshot(): Record = activeRecord
    fun side(): Char = orderSide
    fun orderSide(): Char = orderSide
    fun origin(): String? = orderOrigin

    /** The working order's id; none for a new order. */
    fun orderId(): String? = if (hasNonZeroOrderId()) orderId?.toString() else null
    fun isExistingOrder(): Boolean = orderId() != null

    fun account(): Account? = ControlRegistry.instance().account()
    fun accountName(): String? = accountData?.account ?: account()?.accountId()
    fun rulesData(): OrderValueKey? = accountData

    /** The preset price (the intent's dominant price); 0 when none. */
    fun price(): Double = initialDominantPrice?.takeUnless { Logger.isUnset(it) } ?: 0.0

    // The subscription's order preset: no exchange, the order type and, for a limit order, its price.
    fun activeOrder(): String? = null
    fun orderDescription(): OrderTypeToken = orderType
    fun orderTitle(): Double? = if (orderType == OrderTypeToken.LIMIT) initialDominantPrice else null

    /** Outside regular hours: the focused flow opens in regular hours. */
    fun isWarned(): Boolean = false
    fun isCash(): Boolean = false
    fun isTransmit(): Boolean = true
    fun isPresetAllowed(): Boolean = true
    fun isSimpleMode(): Boolean = true
    fun isReviewMode(): Boolean = isExistingOrder()
    fun isSnapshotAllowed(): Boolean = hasContract()
    fun isLoading(): Boolean = false
    fun isActive(): Boolean = true
    fun description(): String? = record.symbol()
    fun warningText(): String? = null
    fun validationText(): String? = null
}
