/*
 * Shows the quantity editor's content view only while the last modified control recorded in the
 * entry data is the quantity; in every other case, including when none is recorded, it is gone.
 */
package app.order.editor

import atws.shared.activity.orders.BaseOrderEntryDataHolder
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.util.BaseUIUtil
import orderbase.OrderEntryDataHost

class QuantityParamItem(
    oeProvider: OrderEntryDataHost,
    params: OrderEntryViewBuilder
) : ImpactOrderParamQty(oeProvider, params) {

    override fun updateVisibility() {
        val quantityVisible = getDataHost().entryData().getLastModifiedControlLiveData().value == BaseOrderEntryDataHolder.ControlType.QUANTITY
        BaseUIUtil.setVisibleOrGone(getEditor()?.getContentView(), quantityVisible)
    }
}
