package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import atws.app.R

/**
 * Draws a one-line divider under each row of an editor list that its provider asks for, inset by
 * the provider's start and end margins; the helper lays the dividers out again as rows change.
 */
class EditorDividerDecoration(
    private val provider: MarginProvider,
    context: Context,
    val helper: DividerDecorationHelper
) : RecyclerView.ItemDecoration() {

    /** Which rows have a divider, and its margins. */
    interface MarginProvider {
        fun hasDivider(position: Int): Boolean
        fun getStartMargin(position: Int): Int
        fun getEndMargin(position: Int): Int
    }

    private val paint = Paint().apply { color = context.getColor(R.color.list_divider) }
    private val height = context.resources.getDimensionPixelSize(R.dimen.editor_divider_height)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && provider.hasDivider(position)) {
            outRect.bottom = height
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val ltr = parent.layoutDirection == View.LAYOUT_DIRECTION_LTR
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !provider.hasDivider(position)) continue
            val start = provider.getStartMargin(position)
            val end = provider.getEndMargin(position)
            val left = child.left + (if (ltr) start else end)
            val right = child.right - (if (ltr) end else start)
            val top = child.bottom.toFloat()
            c.drawRect(left.toFloat(), top, right.toFloat(), top + height, paint)
        }
    }
}
