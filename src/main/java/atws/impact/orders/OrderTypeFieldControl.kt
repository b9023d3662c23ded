/*
 * Order type editor for the focused page: it builds an ImpactOrderTypeView, shows a spinner or a
 * plain name depending on how many supported types are offered, and writes the chosen type's name
 * whenever a value is set.
 */
package atws.impact.orders

import android.view.View

import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.oe2.Oe2EditorType

import orderbase.OrderEditorView
import orders.OrderAvailability

import app.order.editor.ImpactOrderTypeField
import app.order.editor.ImpactOrderTypeView

class OrderTypeFieldControl(
    delegate: ImpactFocusedOrderController.OrderEditorDelegate,
    builder: OrderEntryViewBuilder
) : ImpactOrderTypeField(delegate, builder) {
    override fun createEditor(builder: OrderEntryViewBuilder): OrderEditorView =
        ImpactOrderTypeView(Oe2EditorType.ORDER_TYPE, this, builder)

    /**
     * A single available order type is shown as read-only text, several of them as a spinner.
     */
    override fun refreshState() {
        // Counts the view's supported order types that appear among this field's values; for
        // example, values holding two supported types give 2 and keep the spinner.
        val availableOrderTypes = ImpactOrderTypeView.supportedOrderTypes().filter { values.contains(it) }.size
        val simpleOrderType = availableOrderTypes == 1

        editor?.inputView?.let { it.visibility = if (simpleOrderType) View.GONE else View.VISIBLE } // order type spinner
        editor?.textView?.let { it.visibility = if (simpleOrderType) View.VISIBLE else View.GONE } // order type TextView
    }

    fun showOrderTypeName(value: OrderParamValueHolder?) {
        // Shows the token's display name, or empty text when there is no value or token.
        editor?.setText((value?.value as OrderAvailability?)?.token()?.displayName ?: "")
    }

    override fun onValueSet(value: Any?) {
        showOrderTypeName(value as OrderParamValueHolder?)
    }
}
