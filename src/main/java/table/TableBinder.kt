package table

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.ILogger
import viewport.ViewPort
import viewport.ViewPortDataHolder

/**
 * Ties a list to the holder of its viewport: each scroll, layout and change of the list's rows
 * reports the rows on screen (first..last visible), so that only their records stay subscribed.
 */
object TableBinder {
    fun bind(sortManager: ViewPortDataHolder, recycleView: RecyclerView, adapter: RecyclerView.Adapter<*>, logger: ILogger) {
        fun report() {
            (recycleView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                if (first != RecyclerView.NO_POSITION && last >= first) {
                    val viewPort = ViewPort(first, last)
                    if (viewPort != sortManager.getViewPort()) {
                        logger.debug("viewport $first..$last")
                        sortManager.setViewPort(viewPort)
                    }
                }
            }
        }
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                report()
            }
        })
        recycleView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> report() }
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                recycleView.post { report() }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                recycleView.post { report() }
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                recycleView.post { report() }
            }
        })
    }
}
