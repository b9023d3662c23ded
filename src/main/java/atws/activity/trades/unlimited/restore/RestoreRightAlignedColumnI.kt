/*
 * End-aligned column factory for the position restore market dialog, with the same label,
 * alignment, row id and layout as RestoreRightAlignedColumnC.
 */
package atws.activity.trades.unlimited.restore

import atws.app.R
import resources.ResourceStrings
import android.view.Gravity
import android.view.View
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import rows.TableRow

class RestoreRightAlignedColumnI(columnId: String, columnWeight: Int)
        : BaseTableRowFactory(columnId, columnWeight, Gravity.END,
            R.id.blank_block_row, arrayOf(ResourceStrings.getString(R.string.CUSTOM_FIELD_STORED))) {
    init {
        setRowLayout(R.layout.position_restore_market_dialog_row)
    }

    override fun createViewHolder(view: View): ColumnViewHolder {
        return ViewHolder(view)
    }

    /**
     * The holder binds nothing, so each cell keeps whatever the inflated dialog row layout shows.
     */
    private class ViewHolder(view: View): ColumnViewHolder(view) {
        override fun bindRow(row: TableRow) {
        }
    }
}
