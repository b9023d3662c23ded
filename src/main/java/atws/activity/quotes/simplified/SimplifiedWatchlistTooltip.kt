/*
 * Shows a tooltip promoting the simplified watchlist, built on the shared Tooltip base with a
 * fixed layout, icon, brand color and top-end gravity. The close, not-now and try-it-now buttons
 * all dismiss it, and try-it-now first runs the caller's Runnable. The anchor rectangle and the
 * elevation of the created view are adjusted here.
 */
package atws.activity.quotes.simplified

import atws.app.R
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import atws.shared.ui.tooltip.Tooltip
import atws.shared.ui.tooltip.TooltipType
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings

internal class SimplifiedWatchlistTooltip(context: Context, onTryPressed: Runnable) :
    Tooltip(
        context,
        R.layout.menu_item_simplified_watchlist,
        AppCompatResources.getDrawable(context, R.drawable.ic_more_details),
        BaseUIUtil.getThemeColor(context, R.attr.colorBrandSecondary),
        Gravity.TOP or Gravity.END,
        false,
        TooltipType.SIMPLIFIED_WATCHLIST,
        true,
        null
    ) {

    init {
        with(contentView()) {
            findViewById<View>(R.id.btnClose).setOnClickListener { onCloseButtonClicked() }
            findViewById<View>(R.id.btnNotNow).setOnClickListener { onDismissButtonClicked() }
            findViewById<View>(R.id.btnTryItNow).setOnClickListener { onTryButtonClicked(onTryPressed) }
        }
    }

    /**
     * Shrinks the anchor's visible rect to a centered square and extends its bottom edge.
     */
    override fun anchorRect(anchor: View): Rect {
        return Rect().apply {
            anchor.getGlobalVisibleRect(this)
            // Trims the longer side equally at both ends; e.g. a rect 60 wide and 100 high gets
            // top +20 and bottom -20, giving 60x60, while an odd difference such as 101 high
            // leaves it 61 high.
            if (height() > width()) {
                val inset = (height() - width()) / 2
                top += inset
                bottom -= inset
            } else if (width() > height()) {
                val inset = (width() - height()) / 2
                left += inset
                right -= inset
            }

            // The extra bottom space of two margins is added after squaring.
            bottom += Tooltip.MARGIN * 2
        }
    }

    override fun createView(context: Context, i: Int): View {
        return super.createView(context, i).apply {
            // The menu elevation dimension is applied to whatever view the base class creates.
            elevation = ResourceStrings.getDimension(R.dimen.menu_tooltip_elevation).toFloat()
        }
    }

    private fun onCloseButtonClicked() {
        dismiss()
    }

    private fun onDismissButtonClicked() {
        dismiss()
    }

    private fun onTryButtonClicked(onTryItClick: Runnable) {
        // The caller's action runs before the tooltip is dismissed.
        onTryItClick.run()
        dismiss()
    }
}
