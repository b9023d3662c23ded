/*
 * Editor row for an order disclaimer that shows a hint and a tappable checkbox only when the
 * quantity holder needs a disclaimer and can be edited. Tapping the checkbox flips the host's
 * disclaimer-accepted flag. Otherwise the checkbox is left with no click handler.
 * showDisclaimerSheet is a separate call that reveals the hint container and opens the disclaimer
 * bottom sheet when it is tapped.
 */
package app.order.editor

import atws.app.R
import android.view.View
import androidx.fragment.app.FragmentManager
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.oe2.Oe2EditorType
import atws.shared.ui.TwsDisclaimerBottomSheet
import atws.shared.util.BaseUIUtil
import orderbase.OrderDataHolder

class OrderDisclaimerItem(editorType: Oe2EditorType, orderParamItem: OrderDataHolder, params: OrderEntryViewBuilder?) :
    KeyDismissEditor(editorType, orderParamItem, params) {
    private val hintView: View? = contentView.findViewById(R.id.disclaimer_hint)
    private val disclaimerView: View? = contentView.findViewById(R.id.disclaimer_hint_container)
    private val toggleView: View? = contentView.findViewById(R.id.disclaimer_checkbox)

    /**
     * Expects the data holder to be an ImpactOrderParamQty. The result is true only when the row
     * is shown, not read-only, the order is not locked and a disclaimer is needed.
     */
    fun isQuantityEditable(): Boolean {
        return !dataHolder.isHidden() && !isReadOnly() && !dataHolder.dataHost.isOrderLocked && (dataHolder as ImpactOrderParamQty).needsDisclaimer()
    }

    fun showDisclaimerSheet(fragmentManager: FragmentManager, header: String, body: CharSequence) {
        disclaimerView?.visibility = View.VISIBLE
        disclaimerView?.setOnClickListener {
            showDisclaimer(fragmentManager, header, body, it)
        }
    }

    override fun updateState(enabled: Boolean, editable: Boolean) {
        super.updateState(enabled, editable)
        // After the base update, the hint follows isQuantityEditable. When it shows, the label's
        // compound drawables are cleared and the checkbox gets the toggle handler.
        val quantityVisible = isQuantityEditable()
        BaseUIUtil.setVisibleOrGone(hintView, quantityVisible)
        if (quantityVisible) {
            labelView?.setCompoundDrawables(null, null, null, null)
            toggleView?.setOnClickListener { toggle(this, it) }
            return
        }
        // Otherwise the checkbox loses its handler and is made unclickable, so this row cannot
        // change the accepted flag.
        toggleView?.setOnClickListener(null as? View.OnClickListener)
        toggleView?.isClickable = false
    }

    companion object {
        private fun toggle(item: OrderDisclaimerItem, v: View) {
            val toggleValue = !item.dataHolder.dataHost.isDisclaimerAccepted
            item.dataHolder.dataHost.setDisclaimerAccepted(toggleValue)
        }
        private fun showDisclaimer(fragmentManager: FragmentManager, header: String, body: CharSequence, view: View?) {
            TwsDisclaimerBottomSheet.show(fragmentManager, header, body)
        }
    }
}
