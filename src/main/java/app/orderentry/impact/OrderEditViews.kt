/*
 * Holds the three outside-regular-trading-hours views of an order edit screen. It fills them
 * through ImpactOrderEditFragment.setupOutsideRthTexts, using the controller's rules, order data,
 * time in force and trading session.
 */
package app.orderentry.impact

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.impact.orders.ImpactFocusedOrderController
import atws.impact.orders.ImpactOrderEditFragment
import editor.EditorIntentData

/**
 * Each view defaults to a lookup in rootView and is null when the layout lacks it.
 */
class OrderEditViews(
    val rootView: View,
    val helpButton: View? = rootView.findViewById(R.id.order_outside_rth_help_label),
    val firstText: TextView? = rootView.findViewById(R.id.order_outside_rth_text_first),
    val secondText: TextView? = rootView.findViewById(R.id.order_outside_rth_text_second)
) {
    fun update(
        orderController: ImpactFocusedOrderController,
        intentData: EditorIntentData,
        orderSideChar: Char
    ) {
        val view = helpButton
        val textView = firstText
        val longTextView = secondText
        // All three views must exist; if any is missing, nothing is shown or changed. The linked
        // record's primary note is passed when there is a linked record, otherwise null.
        if (textView != null && view != null && longTextView != null) {
            textView.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            longTextView.visibility = View.VISIBLE
            ImpactOrderEditFragment.setupOutsideRthTexts(
                textView,
                longTextView,
                intentData.record(),
                orderController.getOrderRules(),
                orderSideChar,
                intentData.linkedRecord()?.primaryNote(),
                orderController.getOrderData(),
                orderController.getTifValue(),
                null,
                orderController.tradingSession()
            )
        }
    }
}
