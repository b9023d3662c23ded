/*
 * Fills the order info header with the formatted quantity and the side name, colored for that
 * side, taken from an OrderParamValue.
 */
package app.orderentry.impact

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.util.BaseUIUtil
import orders.OrderParamValue
import resources.ResourceStrings

class OrderInfoViews(contentView: View) {
    val quantityView: TextView? = contentView.findViewById(R.id.impact_order_info_quantity)
    val sideView: TextView? = contentView.findViewById(R.id.impact_order_info_side)

    /**
     * A null orderParam leaves both views unchanged. A null quantity shows as 0, and the side view
     * changes only when a side is present.
     */
    fun bindOrderInfo(orderParam: OrderParamValue?) {
        if (orderParam != null) {
            val quantityView = quantityView
            if (quantityView != null) {
                val quantity = orderParam.quantityText
                quantityView.text = ResourceStrings.getFormattedString(
                    R.string.IMPACT_QUANTITY_HEADER_FORMAT,
                    (if (quantity != null) BaseUIUtil.formatNumber(quantity) else null) ?: "0"
                )
            }
            val side = orderParam.side
            if (side != null) {
                val sideText = sideView
                if (sideText != null) {
                    sideText.text = ResourceStrings.getString(side.displayName)
                    sideText.setTextColor(side.color(sideText.context))
                }
            }
        }
    }
}
