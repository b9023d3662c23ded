/*
 * A price bar built on BasePricePanel that shows the center spacer and all last and bid price
 * views, and formats every price with the record's price format.
 */
package app.orderentry.impact

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.ui.BasePricePanel
import atws.shared.util.BaseUIUtil
import control.Record
import app.pricepanel.PricePanel

class PriceBarPanel(pricePanel: View, private val priceHelper: PricePanel, record: Record) : BasePricePanel(pricePanel, record) {

    init {
        BaseUIUtil.setVisibleOrGone(pricePanel.findViewById(R.id.order_entry_price_link_center_space), true)

        for (lastPriceView in lastPriceViews()) {
            BaseUIUtil.setVisibleOrGone(lastPriceView as TextView, true)
        }

        for (bidPriceView in bidPriceViews()) {
            BaseUIUtil.setVisibleOrGone(bidPriceView as TextView, true)
        }
    }

    /**
     * The id is not used; every price goes through priceHelper with the record's format.
     */
    override fun formatPrice(id: Int, priceText: String?): CharSequence {
        return priceHelper.formatPriceText(priceText, getRecord().priceFormat())
    }
}
