/*
 * Recurring investment list variant using full item rows and the shared recurring investments
 * table layout, with no height fitting and the base subscription type.
 */
package atws.activity.recurringinvesttment

import atws.app.R
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.ui.table.BaseLayoutManager
import atws.shared.ui.table.TableLayout

class TwsRecurringInvestmentFragment : BaseRecurringInvestmentFragment(),
    ConfigMenuListener {
    override fun shouldFitList() = false

    override fun getLayoutResId() = R.layout.layout_recurring_investment_item

    override fun createLayout(): TableLayout = BaseLayoutManager.recurringInvestmentsLayout()
}
