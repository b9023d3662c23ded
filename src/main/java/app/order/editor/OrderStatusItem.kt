/*
 * Editor row for order status details, holding a status title and an icon. Outside the hsbc app
 * type, tapping the icon opens a status description screen. After each layout change, the icon's
 * widened hit area is handed to its parent as a touch delegate.
 */
package app.order.editor

import atws.app.R
import android.content.Intent
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import atws.impact.orders.orderstatus.ImpactOrderStatusDescriptionActivity
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.oe2.Oe2EditorType
import control.AppType
import orderbase.OrderDataHolder
import orderbase.OrderEditorView

class OrderStatusItem(orderParamItem: OrderDataHolder, params: OrderEntryViewBuilder) :
    OrderEditorView(Oe2EditorType.ORDER_STATUS_DETAILS, orderParamItem, params) {
    val titleView: TextView? = getContentView().findViewById(R.id.status)
    val iconView: ImageView? = getContentView().findViewById(R.id.statusIcon)

    init {
        // For the hsbc app type the icon gets neither listener, so it is not tappable and keeps
        // its normal touch area.
        if (!AppType.hsbc()) {
            iconView?.setOnClickListener { onDescriptionClick(it) }
            iconView?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, OldTop, oldRight, oldBottom ->
                onIconLayoutChange(v, left, top, right, bottom, oldLeft, OldTop, oldRight, oldBottom)
            }
        }
    }

    companion object {
        private fun onDescriptionClick(v: View) {
            val context = v.context
            // Starts the description activity from the icon's own context, with the boolean extra
            // "atws.activity.transparent" set to true.
            context.startActivity(Intent(context, ImpactOrderStatusDescriptionActivity::class.java).apply {
                putExtra("atws.activity.transparent", true)
            })
        }
        // Enlarges the icon's touch area within its parent
        private fun onIconLayoutChange(v: View, left: Int, left1: Int, top: Int, right: Int, left2: Int, top1: Int, right1: Int, bottom: Int) {
            val rect = Rect()
            v.getHitRect(rect)
            val view = v.parent as View
            // The delta is negated because Rect.inset shrinks the rectangle for positive values. A
            // negative inset grows it on every side, so a 10px delta turns a 40x40 hit rect into
            // 60x60.
            val delta = -v.resources.getDimensionPixelSize(R.dimen.touch_area_delta)
            rect.inset(delta, delta)
            view.touchDelegate = TouchDelegate(rect, v)
        }
    }
}
