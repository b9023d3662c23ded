/*
 * Defines the contract shared by the simple and full price panels, along with a factory that
 * inflates one of them into a container. It also provides default helpers that turn a record's
 * price and size strings into display text. Empty input gives an empty string for sizes and
 * OrderHelper.emDash for prices.
 */
package app.pricepanel

import atws.app.R
import common.StringUtils
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.lorrevik.EventContractPricePanel2
import app.orderentry.impact.OrderHelper
import atws.shared.activity.orders.OrderUtils
import atws.shared.util.BaseUIUtil
import control.Record

interface PricePanel {

    val priceController: EventContractPricePanel2

    fun bind(rec: Record?)

    fun setTitle(title: String?)

    fun setClickListener(listener: View.OnClickListener)

    fun bindSnapshot(snapshotRecord: Record)

    fun clear()

    companion object Factory {
        // Inflates with attachToRoot set to false and adds the view explicitly. It then finds
        // price_panel_content through the container, so both layouts must carry that id.
        fun create(isSimplePanel: Boolean, context: Context?, pricePanelContainer: ViewGroup): PricePanel {
            return if (isSimplePanel) {
                pricePanelContainer.addView(LayoutInflater.from(context).inflate(R.layout.simple_price_panel, pricePanelContainer, false))
                SimplePricePanel(pricePanelContainer.findViewById(R.id.price_panel_content))
            } else {
                pricePanelContainer.addView(LayoutInflater.from(context).inflate(R.layout.full_price_panel, pricePanelContainer, false))
                FullPricePanel(pricePanelContainer.findViewById(R.id.price_panel_content))
            }
        }
    }

    /**
     * Null or empty input gives an empty string. Otherwise " x " is placed on the side that
     * matches the text direction: "100" becomes " x 100" left-to-right and "100 x " right-to-left.
     */
    fun formatQuantity(quantity: String?): String {
        return if (StringUtils.isNotEmpty(quantity)) {
            if (BaseUIUtil.isRtl()) {
                "$quantity x "
            } else {
                " x $quantity"
            }
        } else ""
    }

    /**
     * color holds the price value, and an empty one gives the em dash. A non-empty value is
     * formatted with priceText when that is non-empty, or used as is, then wrapped for
     * bidirectional text.
     */
    fun formatPriceText(color: String?, priceText: String?): CharSequence {
        return if (StringUtils.isNotEmpty(color)) {
            BaseUIUtil.wrapBidi(
                if (StringUtils.isNotEmpty(priceText)) OrderUtils.formatNoPricePrecision(priceText, true, color, "") else color
            )
        } else OrderHelper.emDash
    }

    /**
     * Works like formatPriceText on the bid price, but reads the format from the record. The
     * result gets a colour span chosen from the record and its priceChange.
     */
    fun formatRecordPrice(record: Record): CharSequence {
        val color = record.bidPrice()
        return if (StringUtils.isNotEmpty(color)) {
            val priceText = with(record) {
                priceFormat() ?: defaultPriceFormat()
            }.let {
                if (StringUtils.isNotEmpty(it)) OrderUtils.formatNoPricePrecision(it, true, color, "") else color
            }
            val colorCode = BaseUIUtil.getColorCodeForRecord(record, record.priceChange, false)
            BaseUIUtil.wrapBidi(BaseUIUtil.getTitleSpan(colorCode, priceText.toString()))
        } else OrderHelper.emDash
    }
}
