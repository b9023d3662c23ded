/*
 * Couples an ItemTouchHelper with a DragCallback: the factory registers the helper as the
 * callback's swipe listener and then attaches it, and when a swipe finishes the helper reattaches
 * itself and resets the item's offset so the row shows in place again.
 */
package utils

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Helper class that tracks swipe gestures in [RecyclerView] and resets the swiped item when a swipe finishes.
 */
class RecyclerSwipeHelper private constructor(
    private val recyclerView: RecyclerView,
    callback: DragCallback
) : ItemTouchHelper(callback),
    DragCallback.SwipeListener {

    override fun onSwipeFinished(viewHolder: RecyclerView.ViewHolder) {
        // Detaching and reattaching clears the helper's swipe state before the view's translation
        // is zeroed.
        attachToRecyclerView(null)
        attachToRecyclerView(recyclerView)
        viewHolder.itemView.translationX = 0F
    }

    companion object RecyclerSwipeHelperFactory {

        @JvmStatic
        fun attachTo(
            recyclerView: RecyclerView,
            itemTouchHelperCallback: DragCallback
        ): RecyclerSwipeHelper {
            return RecyclerSwipeHelper(recyclerView, itemTouchHelperCallback).apply {
                itemTouchHelperCallback.setSwipeListener(this)
                attachToRecyclerView(recyclerView)
            }
        }
    }
}
