/*
 * Recurring investment list variant with small single-column rows and its height fitted to the
 * rows. Its subscription is an ImpactRecurringInvestmentSubscription, which also receives row
 * actions.
 */
package atws.activity.recurringinvesttment

import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.table.BaseLayoutManager
import atws.shared.ui.table.TableLayout

class ImpactRecurringInvestmentFragment : BaseRecurringInvestmentFragment() {
    override fun shouldFitList() = true

    override fun getLayoutResId() = R.layout.layout_recurring_investment_small_item

    /**
     * The cast holds because createSubscription below always returns an
     * ImpactRecurringInvestmentSubscription.
     */
    override fun createLayout(): TableLayout {
        return BaseLayoutManager.singleColumnLayout(
            RecurringInvestmentRowFactory(getOrCreateSubscription2() as ImpactRecurringInvestmentSubscription)
        )
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ImpactRecurringInvestmentSubscription {
        return ImpactRecurringInvestmentSubscription(key)
    }
}
