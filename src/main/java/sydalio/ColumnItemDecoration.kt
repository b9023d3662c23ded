package sydalio

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Separates the columns of a horizontal market data grid (items stacked in columns of span-count
 * rows; a full-span item is a column of its own): each column but the first keeps a gap at its
 * start with a thin vertical line in it.
 */
class ColumnItemDecoration : RecyclerView.ItemDecoration() {
    private val density = Resources.getSystem().displayMetrics.density
    private val gap = (GAP_DP * density).toInt()
    private val paint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = Math.max(1f, density)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (columnOf(view, parent) > 0) {
            outRect.left = gap
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // one line a column: at the start of its first row's item
            if (columnOf(child, parent) > 0 && rowOf(child) == 0) {
                val x = child.left - gap / 2f
                c.drawLine(x, parent.paddingTop.toFloat(), x, (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }

    private fun rowOf(view: View): Int = (view.layoutParams as? GridLayoutManager.LayoutParams)?.spanIndex ?: 0

    private fun columnOf(view: View, parent: RecyclerView): Int {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return 0
        }
        val manager = parent.layoutManager as? GridLayoutManager ?: return position
        return manager.spanSizeLookup.getSpanGroupIndex(position, manager.spanCount)
    }

    private companion object {
        const val GAP_DP = 8
    }
}
