package app.dividends

import atws.app.R
import android.view.Gravity

/**
 * The date of a dividend (or other contract adjustment) in the impact dividends table, beside its title.
 */
class DividendsHeaderRow : ContractAdjustmentColumn("idh.dt", Gravity.START, R.string.table_header_dividend_date) {

    override fun text(item: ContractAdjustmentItem): Any? = item.getDateText()
}
