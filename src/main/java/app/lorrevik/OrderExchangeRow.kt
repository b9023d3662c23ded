/*
 * Adds to the base order row a text view that shows the contract symbol with the record's display
 * exchange as a suffix. updateFromRecord runs the base update first and then sets this text; a
 * null record leaves it unchanged.
 */
package app.lorrevik

import atws.app.R
import android.app.Activity
import android.view.View
import android.widget.TextView
import app.contract.Contract
import atws.shared.activity.orders.BaseOrderRow
import atws.shared.util.BaseUIUtil
import control.Record

class OrderExchangeRow(
    activity: Activity,
    view: View,
    onClickListener: View.OnClickListener,
    horizontalMode: Boolean,
    record: Record
) : BaseOrderRow(
    activity,
    view,
    onClickListener,
    horizontalMode,
    record
) {
    val exchangeView: TextView

    init {
        // The cast throws at construction if order_exchange is missing or is not a TextView.
        exchangeView =
            view.findViewById<View>(R.id.order_exchange) as TextView
    }

    override fun updateFromRecord(record: Record?) {
        super.updateFromRecord(record)
        if (record != null) {
            exchangeView.setText(
                BaseUIUtil.getSymbolWithSuffix(
                    Contract.getSymbol(record),
                    BaseUIUtil.getExchangeForDisplayFromRecord(exchangeView.context, record)
                )
            )
        }
    }
}
