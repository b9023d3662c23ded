package utils

import android.view.View
import android.widget.ImageView
import atws.shared.recurringinvestment.RecurringInvestmentRow

/** The texts of a recurring investment's row among the orders (OrderRowViewHolder). */
object RecurringInvestmentFormatter {

    /** The status icon shows while the investment has a next run scheduled. */
    @JvmStatic
    fun updateStatusIcon(statusIcon: ImageView?, scheduled: Boolean) {
        statusIcon?.visibility = if (scheduled) View.VISIBLE else View.GONE
    }

    /** The contract's title with what the investment puts in: "AAPL · 100.00 USD". */
    @JvmStatic
    fun formatTitle(investment: RecurringInvestmentRow, title: CharSequence): CharSequence =
        "$title · ${formatAmount(investment.amount())} ${investment.currency()}"

    /** The schedule as a line: "Monthly" for "MONTHLY"; none gives an empty text. */
    @JvmStatic
    fun formatSchedule(schedule: String?): String =
        if (schedule.isNullOrEmpty()) "" else schedule.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
}
