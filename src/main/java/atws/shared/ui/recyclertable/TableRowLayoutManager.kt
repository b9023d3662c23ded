package atws.shared.ui.recyclertable

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import table.ScreenerTableController

/**
 * Lays out one row of a screener table (or its header) in the table's columns: each cell as wide
 * as its column, the pinned columns at the start, the others moved by the table's shared scroll
 * offset and drawn under the pinned ones. A horizontal drag scrolls the whole table.
 */
class TableRowLayoutManager(private val controller: ScreenerTableController) : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollHorizontally(): Boolean = true

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        controller.scrollBy(dx)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val pinned = minOf(controller.pinnedColumnCount(), itemCount)
        val offset = controller.scrollOffset()
        val pinnedWidth = controller.pinnedWidth()
        // the scrolled columns first, so that the pinned ones are drawn over them
        for (position in (pinned until itemCount) + (0 until pinned)) {
            val left = controller.columnStart(position) - if (position < pinned) 0 else offset
            val width = controller.columnWidth(position)
            if (position >= pinned && (left + width <= pinnedWidth || (this.width > 0 && left >= this.width))) {
                continue
            }
            val view = recycler.getViewForPosition(position)
            addView(view)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            layoutDecorated(view, left, paddingTop, left + width, paddingTop + view.measuredHeight)
        }
    }
}
