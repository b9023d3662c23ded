package atws.shared.ui.recyclertable

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import table.ScreenerTableController

/** The rows of a screener table, one under the other; a horizontal drag on the list scrolls the table's columns. */
class TableContainerLayoutManager(private val controller: ScreenerTableController, context: Context) : LinearLayoutManager(context) {

    override fun canScrollHorizontally(): Boolean = true

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        controller.scrollBy(dx)
}
