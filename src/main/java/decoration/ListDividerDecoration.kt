package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import atws.app.R

/**
 * Draws a divider under each list row that its provider asks for, with the provider's height and
 * start inset.
 */
class ListDividerDecoration(private val provider: DividerProvider, context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = context.getColor(R.color.list_divider) }

    interface DividerProvider {
        fun getDividerHeight(position: Int): Int
        fun shouldShowDivider(position: Int): Boolean
        fun getDividerStartInset(position: Int): Int
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && provider.shouldShowDivider(position)) {
            outRect.bottom = provider.getDividerHeight(position)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !provider.shouldShowDivider(position)) continue
            val top = child.bottom.toFloat()
            c.drawRect(child.left + provider.getDividerStartInset(position).toFloat(), top, child.right.toFloat(),
                top + provider.getDividerHeight(position), paint)
        }
    }
}
