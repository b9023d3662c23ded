package utils

import atws.shared.recurringinvestment.RecurringInvestmentRow

/** The instruction of a recurring investment as one line: "Invest 100.00 USD, MONTHLY". */
object InstructionFormatter {
    @JvmStatic
    fun format(investment: RecurringInvestmentRow): String = "Invest " + describe(investment)

    /** "100.00 USD, MONTHLY". */
    @JvmStatic
    fun describe(investment: RecurringInvestmentRow): String =
        formatAmount(investment.amount()) + " " + investment.currency() + ", " + investment.frequency()
}
