/*
 * Paints a pinned header over a RecyclerView after its items are drawn. On each draw pass,
 * onDrawOver asks the listener to bind the one shared header holder to the adapter position of the
 * first visible child. It then measures the header and lays it out at the top. It draws the header
 * in place, or shifts it up when the row under its bottom edge is a sticky row. The same view is
 * rebound and redrawn every frame, so bindHeader replaces whatever the previous frame showed.
 */
package atws.util

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the first visible item over the list; the next sticky item pushes it up.
 */
class StickyHeaderDecoration(
        private val listener: StickyHeaderListener,
        private val stickyHeaderViewHolder: StickyHeaderViewHolder
) : RecyclerView.ItemDecoration() {

    interface StickyHeaderListener {
        fun bindHeader(itemPosition: Int, headerViewHolder: StickyHeaderViewHolder)
        fun isStickyPosition(itemPosition: Int): Boolean
    }

    private val headerView = stickyHeaderViewHolder.view

    private fun drawHeader(canvas: Canvas) {
        canvas.save()
        canvas.translate(0f, 0f)
        headerView.draw(canvas)
        canvas.restore()
    }

    private fun layoutHeader(recyclerView: ViewGroup) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.height, View.MeasureSpec.UNSPECIFIED)

        // Padding is subtracted from the available size, so a match_parent header gets the
        // recycler width minus left and right padding. The header view must already have layout
        // params.
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, recyclerView.paddingLeft + recyclerView.paddingRight, headerView.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, recyclerView.paddingTop + recyclerView.paddingBottom, headerView.layoutParams.height)

        headerView.measure(childWidth, childHeight)
        // Placing the header at 0,0 makes its bottom equal to its measured height, which
        // onDrawOver uses as the contact line.
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)
    }

    private fun RecyclerView.findChildAtY(yCoordinate: Int): View? {
        return children.find { child -> child.bottom > yCoordinate && child.top <= yCoordinate }
    }

    private fun drawPushedHeader(canvas: Canvas, stickyChild: View) {
        canvas.save()
        // Example: with a 48 px header and the next sticky row's top at 30 px, the header is drawn
        // at -18. Its bottom then meets that row, so the row appears to push it up.
        canvas.translate(0f, (stickyChild.top - headerView.height).toFloat())
        headerView.draw(canvas)
        canvas.restore()
    }

    override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, recyclerView, state)
        val firstVisibleChild = recyclerView.getChildAt(0) ?: return
        val firstItemPosition = recyclerView.getChildAdapterPosition(firstVisibleChild)
        // A child with no adapter position is skipped for this frame, and no header is drawn.
        if (firstItemPosition == RecyclerView.NO_POSITION) {
            return
        }
        listener.bindHeader(firstItemPosition, stickyHeaderViewHolder)
        layoutHeader(recyclerView)

        val childInContact = recyclerView.findChildAtY(headerView.bottom)

        // Only a sticky row pushes the header. A plain row, or no row at that height, leaves the
        // header pinned at the top.
        if (childInContact != null && listener.isStickyPosition(recyclerView.getChildAdapterPosition(childInContact))) {
            drawPushedHeader(canvas, childInContact)
        } else {
            drawHeader(canvas)
        }
    }
}
