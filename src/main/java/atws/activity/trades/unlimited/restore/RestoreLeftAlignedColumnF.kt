package atws.activity.trades.unlimited.restore

import atws.app.R
import resources.ResourceStrings
import android.view.Gravity
import android.view.View
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder

/**
 * Left-aligned RowB column captioned SYMBOL_EXCHNG, using blank_start_row. The caption string is
 * resolved once at construction, not on each bind.
 */
class RestoreLeftAlignedColumnF(columnId: String, columnWeight: Int)
        : BaseTableRowFactory<UnlimitedTradesRow.RowB>(columnId, columnWeight, Gravity.START, R.id.blank_start_row,
        arrayOf(ResourceStrings.getString(R.string.SYMBOL_EXCHNG))) {

    init {
        setRowLayout(R.layout.position_restore_market_dialog_row)
    }

    override fun createViewHolder(view: View): ColumnViewHolder<UnlimitedTradesRow.RowB> {
        return ViewHolder(view)
    }

    private class ViewHolder(view: View): ColumnViewHolder<UnlimitedTradesRow.RowB>(view) {
        override fun bindRow(row: UnlimitedTradesRow.RowB) {
        }
    }
}
