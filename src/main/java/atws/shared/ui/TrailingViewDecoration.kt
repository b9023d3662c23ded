package atws.shared.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.core.graphics.withTranslation
import androidx.recyclerview.widget.RecyclerView
import atws.shared.util.BaseUIUtil
import app.ids.DimenIds
import app.ids.LayoutIds2
import resources.ResourceStrings

/***
 * Represents RecyclerView.ItemDecoration that renders a trailing view
 * at the end of each list item it is enabled for.
 *
 * The view is drawn on the canvas next to the item (on its left side in RTL layouts).
 *
 * @param context The Context that will be used to inflate the decor view.
 * @param shouldDecorate decides is trailing view should be rendered for the view at position [Int].
 ***/
class TrailingViewDecoration(private val context: Context, val shouldDecorate: (Int) -> Boolean): RecyclerView.ItemDecoration() {

    /**
     * One view instance is shared by every decorated item. It is inflated without a parent on
     * first use, so it has to be measured and laid out by hand.
     */
    private val decorView: View by lazy { LayoutInflater.from(context).inflate(LayoutIds2.trailingDecoration, null, false) }

    private fun drawDecoration(canvas: Canvas, view: View) {
        // UNSPECIFIED specs let the view take its natural size. It is laid out at the origin and
        // placed by translating the canvas.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        decorView.measure(widthSpec, heightSpec)
        decorView.layout(0, 0, decorView.measuredWidth, decorView.measuredHeight)

        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        val margin = ResourceStrings.getDimension(DimenIds.trailingDecorationMargin)
        // RTL places the view left of the item, past its left margin and the gap. LTR starts it
        // right after the right margin plus the gap.
        val x = if (BaseUIUtil.isRtl()) {
            (view.left - layoutParams.leftMargin - decorView.measuredWidth - margin)
        } else {
            (view.right + layoutParams.rightMargin + margin)
        }.toFloat()

        // Centres the view vertically on the item. For example, top 100, height 60 and view height
        // 20 give y = 120.
        val y = view.top + (view.height - decorView.measuredHeight) / 2
        canvas.withTranslation(x, y.toFloat()) {
            decorView.draw(this)
        }
    }

    //
    // region ItemDecoration
    //

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        // NO_POSITION shows up for views being removed or not yet bound, so they get no offset.
        if (position != RecyclerView.NO_POSITION && shouldDecorate(position)) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
            decorView.measure(widthSpec, heightSpec)
            if (BaseUIUtil.isRtl()) {
                outRect.left = decorView.measuredWidth
            } else {
                outRect.right = decorView.measuredWidth
            }
        }
    }

    /**
     * ItemDecoration.onDraw paints before the item views, so the trailing view sits beneath them.
     * Only attached children are visited.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        for (i in 0 until parent.childCount) {
            val childView = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(childView)

            if (position != RecyclerView.NO_POSITION && shouldDecorate(position)) {
                drawDecoration(canvas, childView)
            }
        }
    }

    //
    // endregion
    //
}
