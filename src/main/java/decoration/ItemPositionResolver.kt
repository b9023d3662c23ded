package decoration

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Finds a list row's position in its adapter (NO_POSITION for a row that is leaving or is past the
 * adapter's items) and whether the list runs horizontally, for a decoration that spaces the rows.
 */
class ItemPositionResolver(private val adapter: RecyclerView.Adapter<*>, private val recyclerView: RecyclerView) {

    fun positionOf(view: View): Int {
        val position = recyclerView.getChildAdapterPosition(view)
        return if (position in 0 until adapter.itemCount) position else RecyclerView.NO_POSITION
    }

    fun context(): Context = recyclerView.context

    fun isHorizontal(): Boolean = (recyclerView.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
}
