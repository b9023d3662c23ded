/*
 * Time-in-force row for order editing that refuses one combination: an OrderDestination whose
 * destination equals TimeInForce.OPG while the holder is in cash-quantity mode. isCashOrder
 * detects that case, and isSelectable and isValidValue reject it. For that case getHint returns a
 * formatted tif_not_supported message, and showCashOrderDialog shows the same message in an alert.
 * Subclasses can block more values by overriding disabledValues.
 */
package atws.shared.activity.orders

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import atws.shared.ui.AlertDialogFragment
import common.StringUtils
import orders.OrderDestination
import orders.TimeInForce
import atws.app.R
import resources.ResourceStrings

abstract class OrderEditRowBase(
    val holder: OrderEntryDataHolder?,
    host: OrderParamHost?,
    items: ArrayList<OrderDestination>?,
    valueView: View?,
    listener: OrderEntryFieldBase2.ValueChangeListener?,
    name: String?
) : TimeInForceEditor(host, items, valueView, listener, name) {

    override fun getHint(): String? {
        // Example: with an OPG destination and cash quantity on, the hint names the destination's
        // description instead of returning the parent's hint.
        val destination = currentValue as OrderDestination?
        if (destination != null && isCashOrder(destination)) {
            return String.format(
                ResourceStrings.getString(R.string.tif_not_supported),
                destination.getDestination().getDescription()
            )
        }
        return super.getHint()
    }

    /** Values that this row offers but that can't be chosen now; none unless a row names some. */
    open fun disabledValues(): Collection<OrderDestination?> = emptyList()

    open fun isDisabled(): Boolean {
        val destination = currentValue as OrderDestination?
        return !isDirty || disabledValues().contains(destination) || isLoaded || !isSelectable(destination)
    }

    override fun isValidValue(value: Any?): Boolean {
        return isSelectable(value as OrderDestination?)
    }

    open fun isCashOrder(destination: OrderDestination?): Boolean {
        // Without a holder the cash-quantity state is unknown, so no value counts as a cash order.
        if (holder == null) {
            return false
        }

        return destination != null && StringUtils.equals(destination.getDestination(), TimeInForce.OPG) && holder.isCashQuantity()
    }

    open fun isSelectable(destination: OrderDestination?): Boolean {
        if (isCashOrder(destination)) {
            return false
        }
        // Otherwise the parent's validity check decides. isValidValue routes through here, so
        // overriding isSelectable changes both methods.
        return super.isValidValue(destination)
    }

    open fun showCashOrderDialog() {
        val destination = currentValue as OrderDestination?
        if (destination == null || !isCashOrder(destination)) {
            return
        }
        val message = String.format(
            ResourceStrings.getString(R.string.tif_not_supported),
            destination.getDestination().getDescription()
        )
        val dialog: DialogFragment = AlertDialogFragment.newInstance(
            AlertDialogFragment.Builder()
                .setMessage(message)
                .setTitle(ResourceStrings.getString(R.string.time_in_force))
        )
        // The cast requires the owner's activity to be a FragmentActivity and throws if it is not.
        dialog.show((getOwner().activity as FragmentActivity).supportFragmentManager, null)
    }
}
