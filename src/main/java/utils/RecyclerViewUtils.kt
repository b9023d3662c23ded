package utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtils {
    /** A list that scrolls only by its own drag: no nested scrolling with its parent, no over-scroll glow. */
    @JvmStatic
    fun configure(recyclerView: RecyclerView) {
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
    }
}
