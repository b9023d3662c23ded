package utils

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import atws.app.R

/**
 * Moving a list's rows by dragging them and swiping them aside (an ItemTouchHelper callback): it asks
 * its listener which rows may move or go and tells it what moved or went. A swipe to the end side
 * (the config's default side) removes a row; a swipe to the start side, where the config has an entry
 * point, opens the row's entry point (onItemTapped). The swipe helper (RecyclerSwipeHelper) hears when
 * a swipe is done, to put the row's view back.
 */
open class DragCallback(private val listener: Listener, private val config: Config) : ItemTouchHelper.Callback() {

    /** The rows' side of dragging and swiping. */
    interface Listener {
        /** Whether the row may be dragged. */
        fun canDrag(position: Int): Boolean

        /** Whether a dragged row may be dropped over the row at position. */
        fun canDrop(position: Int): Boolean = true

        /** Moves a row; false when it may not go there. */
        fun onMove(from: Int, to: Int): Boolean

        /** Whether the row may be swiped away (to the end side). */
        fun canSwipe(position: Int): Boolean

        /** The row was swiped away (to the end side). */
        fun onSwiped(position: Int)

        /** Whether the row may be swiped to its entry point (the start side, when the config has one). */
        fun tapPermitted(position: Int): Boolean = false

        /** The row was swiped to its entry point. */
        fun onItemTapped(position: Int) {
        }

        /** A drag started (true) or ended (false). */
        fun onDragStateChanged(dragging: Boolean) {
        }
    }

    /** Told when a swipe is done. */
    interface SwipeListener {
        fun onSwipeFinished(viewHolder: RecyclerView.ViewHolder)
    }

    /** How a swipe to one side shows: the color behind the row as it moves away. */
    class Settings(val backgroundColor: Int) {
        companion object {
            /** The end side's swipe, which removes the row. */
            @JvmStatic
            fun createDefault(context: Context) = Settings(context.getColor(R.color.swipe_remove_background))

            @JvmStatic
            fun fromContext(context: Context) = createDefault(context)

            /** The start side's swipe, which opens the row's entry point. */
            @JvmStatic
            fun createEntryPoint(context: Context) = Settings(context.getColor(R.color.swipe_entry_point_background))
        }
    }

    /**
     * The swipes a list allows: to the entry point (start side; null: none) and away (end side); the
     * corner radius, in dp, of the color drawn behind a swiped row (null: square corners).
     */
    class Config(val entryPoint: Settings?, val default: Settings?, val cornerRadiusDp: Int?)

    private var swipeListener: SwipeListener? = null
    private val paint = Paint()

    fun setSwipeListener(listener: SwipeListener?) {
        swipeListener = listener
    }

    /** Undoes RecyclerSwipeHelper.attachTo: the list no longer drags or swipes its rows. */
    fun detach(recyclerView: RecyclerView) {
        (swipeListener as? ItemTouchHelper)?.attachToRecyclerView(null)
        swipeListener = null
    }

    /**
     * Shows once that rows can be swiped: the first row moves a quarter of its width aside and back.
     * onShown runs when the hint starts, onSeen when it is over; with no row yet, nothing is shown.
     */
    fun showSwipeHint(recyclerView: RecyclerView, onShown: () -> Unit, onSeen: () -> Unit) {
        recyclerView.post {
            val row = recyclerView.getChildAt(0) ?: return@post
            val toStart = if (recyclerView.layoutDirection == View.LAYOUT_DIRECTION_RTL) 1 else -1
            onShown()
            ValueAnimator.ofFloat(0f, toStart * row.width / 4f, 0f).apply {
                duration = 900
                addUpdateListener { row.translationX = it.animatedValue as Float }
                doOnEnd(onSeen)
                start()
            }
        }
    }

    private fun ValueAnimator.doOnEnd(action: () -> Unit) {
        addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) = action()
        })
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return 0
        val drag = if (listener.canDrag(position)) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        var swipe = 0
        if (config.entryPoint != null && listener.tapPermitted(position)) swipe = swipe or ItemTouchHelper.START
        if (config.default != null && listener.canSwipe(position)) swipe = swipe or ItemTouchHelper.END
        return makeMovementFlags(drag, swipe)
    }

    /** Drags start from a row's handle (ItemTouchHelper.startDrag), not from a long press. */
    override fun isLongPressDragEnabled(): Boolean = false

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val position = target.bindingAdapterPosition
        return position != RecyclerView.NO_POSITION && listener.canDrop(position)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        return from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION && listener.onMove(from, to)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            if (direction == ItemTouchHelper.START) listener.onItemTapped(position) else listener.onSwiped(position)
        }
        swipeListener?.onSwipeFinished(viewHolder)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) listener.onDragStateChanged(true)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener.onDragStateChanged(false)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
            val toEnd = (dX > 0) == (recyclerView.layoutDirection == View.LAYOUT_DIRECTION_LTR)
            (if (toEnd) config.default else config.entryPoint)?.let {
                paint.color = it.backgroundColor
                val row = viewHolder.itemView
                val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (config.cornerRadiusDp ?: 0).toFloat(), row.resources.displayMetrics)
                val top = row.top.toFloat()
                val bottom = row.bottom.toFloat()
                if (dX > 0) {
                    c.drawRoundRect(row.left.toFloat(), top, row.left + dX, bottom, radius, radius, paint)
                } else {
                    c.drawRoundRect(row.right + dX, top, row.right.toFloat(), bottom, radius, radius, paint)
                }
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
