package utils

import android.view.View
import atws.shared.recurringinvestment.RecurringInvestmentRow
import java.text.NumberFormat

/** Helpers of the recurring investment rows. */

/** The amount with two decimals in the user's locale. */
fun formatAmount(amount: Double): String = NumberFormat.getInstance().apply {
    minimumFractionDigits = 2
    maximumFractionDigits = 2
}.format(amount)

/** The contract's description followed by the investment's frequency: "AAPL · MONTHLY". */
fun decorateDescription(investment: RecurringInvestmentRow, description: CharSequence): CharSequence =
    if (investment.frequency().isNullOrEmpty()) description else "$description · ${investment.frequency()}"

/** Shows the view, or hides it leaving no space. */
fun View.setVisibleGoneAll(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
