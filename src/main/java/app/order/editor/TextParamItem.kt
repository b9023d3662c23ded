/*
 * Row showing a text holder under a fixed label. It is visible only if the host is compact at
 * construction, and order changes are ignored.
 */
package app.order.editor

import atws.app.R
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.util.BaseUIUtil
import orderbase.OrderDataHolder
import orderbase.OrderEntryDataHost
import orders.Order
import resources.ResourceStrings

class TextParamItem(
    oeProvider: OrderEntryDataHost,
    params: OrderEntryViewBuilder
) : OrderDataHolder(oeProvider, params) {

    override fun onOrderChanged(o: Order?) {
    }

    fun setHolderValue(value: OrderParamValueHolder?) {
        super.setValue(value)
        // A null holder is stored without touching the shown text.
        value?.let { valueText().text = it.value as CharSequence? }
    }

    init {
        BaseUIUtil.setVisibleOrGone(params.getView(), oeProvider.isCompact())
        paramLabel()?.setText(ResourceStrings.getString(R.string.FB_NA_LABEL))
    }
    override fun setValue(value: Any?) {
        setHolderValue(value as OrderParamValueHolder?)
    }
}
