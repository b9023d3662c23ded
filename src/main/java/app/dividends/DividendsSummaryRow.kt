package app.dividends

import atws.app.R
import android.view.Gravity

/**
 * The amount of a dividend (or other contract adjustment) in the impact dividends table, after its date.
 */
class DividendsSummaryRow : ContractAdjustmentColumn("idh.am", Gravity.END, R.string.table_header_dividend_amount) {

    override fun text(item: ContractAdjustmentItem): Any? = item.getAmountText()
}
