/*
 * Row showing the order side as coloured text, visible only in compact mode both at construction
 * and on each visibility update. Values are expected as holders whose value is text.
 * setSideFromRecord derives the text and colour from the record's side code.
 */
package app.order.editor

import atws.app.R
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.control.AEventSide
import atws.shared.util.BaseUIUtil
import control.Record
import orderbase.OrderDataHolder
import orderbase.OrderEntryDataHost
import orders.Order
import resources.ResourceStrings

class SideParamItem(
    oeProvider: OrderEntryDataHost,
    params: OrderEntryViewBuilder
) : OrderDataHolder(oeProvider, params) {

    init {
        BaseUIUtil.setVisibleOrGone(params.getView(), oeProvider.isCompact())
        val s = ResourceStrings.getString(R.string.FB_LABEL_SIDE)
        paramLabel().setText(s)
    }

    override fun onOrderChanged(o: Order?) {
    }

    override fun setValue(value: Any?) {
        setHolderValue(value as OrderParamValueHolder?)
    }

    fun setHolderValue(value: OrderParamValueHolder?) {
        super.setValue(value)
        // A null holder is stored but leaves the shown text as it was.
        value?.let { valueText().text = it.value as CharSequence? }
    }

    fun setSideFromRecord(record: Record?) {
        // When no side is found for the code, the row is left unchanged.
        AEventSide.fromCode(record?.sideCode())?.let { side ->
            setHolderValue(OrderParamValueHolder(ResourceStrings.getString(side.displayName)))
            valueText().setTextColor(side.color(valueText().context))
        }
    }

    override fun updateVisibility() {
        val compact = getDataHost().isCompact()
        BaseUIUtil.setVisibleOrGone(rowView(), compact)
    }
}
