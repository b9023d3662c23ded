package tablelogic

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.recyclertable.TableRowLayoutManager
import atws.shared.ui.recyclertable.celladapter.HeaderCellAdapter
import table.ScreenerTableController

/** Sets up the lists of one screener table row: its cells in the table's columns and its description's chips. */
class RowRecyclerBinder {

    /** The row's cells: laid out in the table's columns (they follow its scroll), their views from the table's shared pool. */
    fun setupCells(recyclerView: RecyclerView, adapter: HeaderCellAdapter, logic: ScreenerTableController, pool: RecyclerView.RecycledViewPool) {
        recyclerView.layoutManager = TableRowLayoutManager(logic)
        recyclerView.setRecycledViewPool(pool)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        logic.register(recyclerView)
    }

    /** The row's description as chips, side by side. */
    fun setupChips(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, logic: ScreenerTableController) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /** The row that the cells now show: their clicks report it. */
    fun setRowId(id: String, adapter: HeaderCellAdapter) {
        adapter.rowId = id
    }
}
