package app.dividends

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.FixedColumnBase
import resources.ResourceStrings
import rows.TableRow

/**
 * A column of the impact dividends table beside the title (DividendsRowItem): one text of each
 * dividend (or other contract adjustment) row, in the dividends row's layout and colours.
 */
abstract class ContractAdjustmentColumn(key: String, gravity: Int, headerRes: Int) : BaseTableRowFactory(
    key,
    33,
    gravity,
    R.layout.dividends_row,
    arrayOf(ResourceStrings.getString(headerRes))
) {

    init {
        setPrimaryTextColor(R.color.primary_main_text)
        setSecondaryTextColor(R.color.primary_secondary_text)
    }

    /** The column's text of the row. */
    abstract fun text(item: ContractAdjustmentItem): Any?

    override fun createViewHolder(view: View): ColumnViewHolder = Holder(view, this)

    override fun bindHeader(view: TextView?) {
        view?.apply {
            text = headerName()
            gravity = cellGravity()
        }
    }

    class Holder(rootView: View, private val column: ContractAdjustmentColumn) : FixedColumnBase(rootView, R.id.value) {

        override fun getCellText(row: TableRow?): String? {
            // Rows that are not a ContractAdjustmentItem get no cell text.
            return if (row is ContractAdjustmentItem) column.text(row)?.toString() else null
        }
    }
}
