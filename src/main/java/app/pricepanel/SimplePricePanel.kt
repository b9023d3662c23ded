/*
 * A compact price panel showing a title, the bid price and an indicator icon. Event-contract
 * records go to the price controller. Other records get the formatted bid price, with the divider
 * shown.
 */
package app.pricepanel

import atws.app.R
import resources.ResourceStrings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.lorrevik.EventContractPricePanel2
import atws.shared.activity.orders.OrderUtils
import atws.shared.util.BaseUIUtil
import control.Record

class SimplePricePanel(pricePanelView: View) : PricePanel {
    private val titleView = pricePanelView.findViewById<TextView>(R.id.step_text)!!
    private val detailView = pricePanelView.findViewById<TextView>(R.id.bid_price)!!
    private val iconView = pricePanelView.findViewById<ImageView>(R.id.price_indicator)!!
    private val dividerView = pricePanelView.findViewById<View>(R.id.divider)
    override val priceController = EventContractPricePanel2(pricePanelView, false)

    /**
     * A null title leaves the current text unchanged. Otherwise the XSTREAM resource string is
     * appended after a space.
     */
    override fun setTitle(title: String?) {
        title?.let {
            titleView.text = it + " " + ResourceStrings.getString(R.string.XSTREAM)
        }
    }

    override fun clear() {
        priceController.freeze()
    }

    override fun bindSnapshot(snapshotRecord: Record) {
        // Do nothing.
    }

    override fun setClickListener(listener: View.OnClickListener) {
        iconView.setOnClickListener(listener)
    }

    /**
     * A null record is ignored. Both branches call setExpanded before drawing, so the controller
     * container and the divider always match the chosen path.
     */
    override fun bind(eventContract: Record?) {
        eventContract?.let {
            if (OrderUtils.isEventContractEnabled(it)) {
                setExpanded(true)
                priceController.refresh(it)
            } else {
                setExpanded(false)
                detailView.text = formatRecordPrice(it)
            }
        }
    }

    /**
     * The divider is passed !expanded, so its visibility is the opposite of the controller
     * container's.
     */
    private fun setExpanded(expanded: Boolean) {
        priceController.setContainerVisible(expanded)
        BaseUIUtil.setVisibleOrGoneAll(!expanded, dividerView)
    }
}
