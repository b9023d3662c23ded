/*
 * Read-only row showing a pair value. The first element is the displayed text. The second element,
 * if present, is an event side whose name and colour go to a side label found in the wrapper. The
 * row is visible only when event contracts are enabled for the record and the first element has
 * text; order changes are ignored.
 */
package app.order.editor

import atws.app.R
import android.util.Pair
import android.widget.TextView
import app.orderentry.impact.ImpactOrderWrapper
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.OrderUtils
import atws.shared.control.AEventSide
import atws.shared.util.BaseUIUtil
import orderbase.OrderDataHolder
import orderbase.OrderEntryDataHost
import orders.Order
import portfolio.PortfolioUtils
import resources.ResourceStrings

class PairParamItem(
    oeProvider: OrderEntryDataHost,
    params: OrderEntryViewBuilder,
    provider: ImpactOrderWrapper
) : OrderDataHolder(oeProvider, params) {

    override fun onOrderChanged(o: Order?) {
    }
    private val sideView: TextView? = provider.findViewById(R.id.side) as TextView?

    fun setPairValue(value: OrderParamValueHolder?) {
        // The holder is stored in the base first, even when null. The views change only for a
        // non-null holder with a non-null pair, so a null value leaves the old text in place.
        super.setValue(value)

        if (value != null) {
            val pair = value.value as Pair<*, *>?
            if (pair != null) {
                valueText().text = pair.first as CharSequence?

                val side = pair.second as AEventSide?
                if (side != null) {
                    sideView?.text = ResourceStrings.getString(side.displayName)
                    sideView?.setTextColor(side.color(valueText().context))
                }
            }
        }
    }
    override fun updateVisibility() {
        val component = rowView()
        val visible = if (OrderUtils.isEventContractEnabled(getDataHost().getRecord())) {
            val textValue = (getHolder() as OrderParamValueHolder?)?.value as Pair<*, *>?
            PortfolioUtils.hasText(textValue?.first as String?)
        } else {
            false
        }

        BaseUIUtil.setVisibleOrGone(component, visible)
    }

    override fun setValue(value: Any?) {
        setPairValue(value as OrderParamValueHolder?)
    }
}
