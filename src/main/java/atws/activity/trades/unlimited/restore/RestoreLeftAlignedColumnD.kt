/*
 * Start-aligned column factory for the position restore market dialog table, labelled with the
 * localized CUSTOM_FIELD_NAME string and tied to the blank start row id.
 */
package atws.activity.trades.unlimited.restore

import atws.app.R
import resources.ResourceStrings
import android.view.Gravity
import android.view.View
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import rows.TableRow

class RestoreLeftAlignedColumnD(columnId: String, columnWeight: Int)
        : BaseTableRowFactory(columnId, columnWeight, Gravity.START, R.id.blank_start_row,
        arrayOf(ResourceStrings.getString(R.string.CUSTOM_FIELD_NAME))) {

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
