/*
 * Column factory for the restore dialog table, built on the same dialog row layout as the restore
 * columns, whose holders keep a reference to the row's title TextView.
 */
package atws.activity.trades.unlimited.restore

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import rows.TableRow

class UnlimitedRestoreHeaderColumn : BaseTableRowFactory(100, 3, -1, arrayOf("")) {

    init {
        setRowLayout(R.layout.position_restore_market_dialog_row)
    }

    override fun createViewHolder(view: View): ColumnViewHolder {
        return TextViewHolder(view)
    }

    private class TextViewHolder(view: View): ColumnViewHolder(view) {
        val titleView: TextView

        /**
         * Looks up the title TextView once, when the holder is created, and keeps it in titleView.
         */
        init {
            titleView = view.findViewById<TextView>(R.id.title)
        }

        override fun bindRow(row: TableRow) {
            throw NullPointerException()
        }
    }
}
