package decoration

import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps a list's dividers right while its rows change: which row ends a group, and so has no
 * divider, changes with inserts, removals and moves, so the decorations are laid out again then.
 */
class DividerDecorationHelper(adapter: RecyclerView.Adapter<*>, private val recyclerView: RecyclerView) {

    init {
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = refresh()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = refresh()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = refresh()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = refresh()
        })
    }

    /** Lays the dividers out again once the list's current change is done. */
    fun refresh() {
        recyclerView.post { recyclerView.invalidateItemDecorations() }
    }
}
