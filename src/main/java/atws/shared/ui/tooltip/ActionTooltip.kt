/*
 * Builds a non-cancelable tooltip from a BottomNavItem, with no anchor view and no auto-dismiss,
 * then fills its title, message and button texts and wires the clicks to the item's actions. With
 * a single action, only the main button shows, and it runs the primary action. Otherwise a text
 * button runs the primary action and the main button runs the secondary one. Each handler invokes
 * its action only when the item returns a non-null one.
 */
package atws.shared.ui.tooltip

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.ids.LayoutIds2
import app.ids.StringIds
import app.ids.ViewIds
import atws.shared.ui.BottomNavItem
import atws.shared.util.BaseUIUtil
import control.AppType

open class ActionTooltip(context: Context, toolTipData: BottomNavItem) : Tooltip(
    context = context,
    layoutResId = LayoutIds2.actionTooltip,
    anchorView = null,
    color = BaseUIUtil.getThemeColor(context, StringIds.tooltipBackground),
    text = toolTipData.message(),
    cancelable = false,
    autoDismissInMillis = null,
    isTransparentBackground = true,
    textColor = if (AppType.hsbc()) {
        BaseUIUtil.getThemeColor(context, StringIds.tooltipText)
    } else {
        null
    }
) {

    init {

        tooltipView.isClickable = true

        // The !! calls throw if the layout lacks any of these views.
        tooltipView.findViewById<TextView>(ViewIds.tooltipTitle)!!.text = toolTipData.title()
        val textButton = tooltipView.findViewById<TextView>(ViewIds.tooltipTextButton)!!.apply {
            text = toolTipData.actionText()
            visibility = if (toolTipData.isSingleAction()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        if (!toolTipData.isSingleAction()) {
            textButton.setOnClickListener { onTextClick(toolTipData, it) }
        }

        tooltipView.findViewById<Button>(ViewIds.tooltipButton)!!.apply {
            text = toolTipData.buttonText()
            if (toolTipData.isSingleAction()) {
                setOnClickListener { onPrimaryClick(toolTipData, it) }
            } else {
                setOnClickListener { onSecondaryClick(toolTipData, it) }
            }
        }
    }

    fun onTextClick(toolTipData: BottomNavItem, view: View) {
        toolTipData.primaryAction()?.invoke()
    }

    fun onPrimaryClick(toolTipData: BottomNavItem, view: View) {
        toolTipData.primaryAction()?.invoke()

    }

    fun onSecondaryClick(toolTipData: BottomNavItem, view: View) {
        toolTipData.secondaryAction()?.invoke()

    }

    override fun isClippingAllowed(): Boolean = false

    // Takes the anchor's visible on-screen rect and stretches it by anchorOffset on one side. For
    // TOP gravity the bottom moves down, and for BOTTOM the top moves up, e.g. top 500 with offset
    // 20 becomes 480. Other gravities leave the rect unchanged.
    override fun getAnchorRect(anchorView: View): Rect {
        val rect = Rect()
        anchorView.getGlobalVisibleRect(rect)
        when (position and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.TOP -> rect.bottom += anchorOffset
            Gravity.BOTTOM -> rect.top -= anchorOffset
            else -> Unit
        }
        return rect
    }

}
