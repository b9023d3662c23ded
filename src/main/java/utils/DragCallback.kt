package utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import atws.app.R

/**
 * Moving a list's rows by dragging them and removing them by swiping (an ItemTouchHelper
 * callback): it asks its listener which rows may move or go and tells it what moved or went; the
 * swipe helper (RecyclerSwipeHelper) hears when a swipe is done, to put the row's view back.
 */
open class DragCallback(private val listener: Listener, private val configs: Configs) : ItemTouchHelper.Callback() {

    /** The rows' side of dragging and swiping. */
    interface Listener {
        /** Whether the row may be dragged. */
        fun canMoveFromDrag(position: Int): Boolean

        /** Whether a dragged row may be dropped over the row at position. */
        fun canMoveFromGesture(position: Int): Boolean

        /** Moves a row; false when it may not go there. */
        fun moveItem(from: Int, to: Int): Boolean

        /** Whether the row may be swiped away. */
        fun canDelete(position: Int): Boolean

        /** The row was swiped to its end side. */
        fun removeItemFromGesture(position: Int)

        /** The row was swiped to its start side. */
        fun swipeRemove(position: Int)
    }

    /** Told when a drag starts and when it ends. */
    interface DragListener {
        fun setDragging(dragging: Boolean) {
        }
    }

    /** Told when a swipe is done. */
    interface SwipeListener {
        fun onSwipeFinished(viewHolder: RecyclerView.ViewHolder)
    }

    /** How a swipe to one side shows: the color behind the row as it moves away. */
    class Config(val backgroundColor: Int) {
        companion object {
            @JvmStatic
            fun create(context: Context) = Config(context.getColor(R.color.swipe_remove_background))
        }
    }

    /** The swipes a list allows: to the start and to the end side of a row (null: not that way). */
    class Configs(val start: Config?, val end: Config?)

    private var swipeListener: SwipeListener? = null
    private val paint = Paint()

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return 0
        val drag = if (listener.canMoveFromDrag(position)) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        var swipe = 0
        if (listener.canDelete(position)) {
            if (configs.start != null) swipe = swipe or ItemTouchHelper.START
            if (configs.end != null) swipe = swipe or ItemTouchHelper.END
        }
        return makeMovementFlags(drag, swipe)
    }

    /** Drags start from a row's handle (ItemTouchHelper.startDrag), not from a long press. */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val position = target.bindingAdapterPosition
        return position != RecyclerView.NO_POSITION && listener.canMoveFromGesture(position)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        return from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION && listener.moveItem(from, to)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            if (direction == ItemTouchHelper.START) listener.swipeRemove(position) else listener.removeItemFromGesture(position)
        }
        swipeListener?.onSwipeFinished(viewHolder)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) (listener as? DragListener)?.setDragging(true)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (listener as? DragListener)?.setDragging(false)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
            val toEnd = (dX > 0) == (recyclerView.layoutDirection == View.LAYOUT_DIRECTION_LTR)
            (if (toEnd) configs.end else configs.start)?.let {
                paint.color = it.backgroundColor
                val row = viewHolder.itemView
                if (dX > 0) {
                    c.drawRect(row.left.toFloat(), row.top.toFloat(), row.left + dX, row.bottom.toFloat(), paint)
                } else {
                    c.drawRect(row.right + dX, row.top.toFloat(), row.right.toFloat(), row.bottom.toFloat(), paint)
                }
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
