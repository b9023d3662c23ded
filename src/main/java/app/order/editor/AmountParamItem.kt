/*
 * Shows the amount field only while the entry data records the amount control as the last one
 * modified and the base amount field also allows it to show.
 */
package app.order.editor

import atws.shared.activity.orders.BaseOrderEntryDataHolder
import atws.shared.activity.orders.OrderEntryViewBuilder
import orderbase.OrderEntryDataHost

class AmountParamItem(
    oeProvider: OrderEntryDataHost,
    params: OrderEntryViewBuilder
) : AmountField(oeProvider, params) {

    override fun isAmountVisible(): Boolean {
        return getDataHost().entryData().getLastModifiedControlLiveData().value == BaseOrderEntryDataHolder.ControlType.AMOUNT && super.isAmountVisible()
    }
}
