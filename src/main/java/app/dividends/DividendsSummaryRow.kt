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

/**
 * The amount of a dividend (or other contract adjustment) in the impact dividends table, after its date.
 */
class DividendsSummaryRow : BaseTableRowFactory(
    "idh.am",
    33,
    Gravity.END,
    R.layout.dividends_row,
    arrayOf(ResourceStrings.getString(R.string.table_header_dividend_amount))
) {

    init {
        setPrimaryTextColor(R.color.primary_main_text)
        setSecondaryTextColor(R.color.primary_secondary_text)
    }

    override fun createViewHolder(view: View): ColumnViewHolder = Holder(view)

    override fun bindHeader(view: TextView?) {
        view?.apply {
            text = headerName()
            gravity = cellGravity()
        }
    }

    class Holder(rootView: View) : FixedColumnBase(rootView, R.id.value) {

        override fun getCellText(row: TableRow?): String? {
            // Rows that are not a ContractAdjustmentItem get no cell text.
            return if (row is ContractAdjustmentItem) row.getAmountText() else null
        }
    }
}
