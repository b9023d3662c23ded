/*
 * Defines the single-column table factory for dividend rows: it sets the header text, cell
 * gravity, row layout and text colors, and supplies a view holder whose cell shows each row's
 * title.
 */
package app.dividends

import atws.app.R
import android.view.Gravity
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.FixedColumnBase
import resources.ResourceStrings
import rows.TableRow

class DividendsRowItem : BaseTableRowFactory(
    "idh.dd",
    34,
    Gravity.START,
    R.layout.dividends_row,
    arrayOf(ResourceStrings.getString(R.string.dividend_dividend))
) {

    init {
        setPrimaryTextColor(R.color.primary_main_text)
        setSecondaryTextColor(R.color.primary_secondary_text)
    }

    override fun createViewHolder(view: View): ColumnViewHolder = DividendsRowHolder(view)

    /**
     * A null header view is left alone; otherwise it gets the column's header name and the same
     * gravity as the cells.
     */
    override fun bindHeader(view: TextView?) {
        view?.apply {
            text = headerName()
            gravity = cellGravity()
        }
    }

    class DividendsRowHolder(rootView: View) : FixedColumnBase(rootView, R.id.value) {

        /**
         * Only ContractAdjustmentItem rows produce text; any other row type gives null.
         */
        override fun getCellText(row: TableRow?): String? {
            return if (row is ContractAdjustmentItem) row.getTitle() else null
        }
    }
}
