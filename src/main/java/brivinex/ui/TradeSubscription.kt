/*
 * Subscription behind a trade list. It sends its updates to an ImpactBriviNexBottomSheet when that
 * is the current activity callback. It adds the launchpad trade column to the inherited columns.
 * It listens to account events only between onResume and onPause, and asks the sheet for a summary
 * placeholder when the matching value is near zero. refreshView skips the base implementation and
 * only notifies the sheet's list.
 */
package brivinex.ui

import account.AccountEvent
import account.AccountEventManager
import androidx.fragment.app.FragmentActivity
import app.contract.ConidExchange
import app.contract.ContractDetailsOpener
import atws.activity.portfolio.PortfolioBaseSubscription
import atws.impact.dialogs.brivinex.ImpactBriviNexBottomSheet
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import columns.ActionBarConfig
import columns.ColumnIds
import control.Record
import app.contract.Contract
import utils.NumberUtils

class TradeSubscription(key: BaseSubscription.SubscriptionKey)
    : PortfolioBaseSubscription(key),
        AccountEventManager.AccountEventListener {

    /**
     * The subscription is filtered to CURRENCY_AND_EXCHANGES_ONLY, and onAccountEvent checks the
     * same constant again before acting.
     */
    private val accountSubscription = AccountEventManager.AccountEventSubscription(arrayOf(AccountEventManager.CURRENCY_AND_EXCHANGES_ONLY), this::onAccountEvent)

    override fun onResume() {
        super.onResume()
        accountSubscription.subscribe()
    }

    override fun onPause() {
        // Unsubscribes before the base pause, the reverse of the order in onResume.
        accountSubscription.unsubscribe()
        super.onPause()
    }

    override fun onAccountEvent(ce: ConidExchange?, key: String?, value: String?, accountId: String?, event: AccountEvent?) {
        val isPl = AccountEventManager.CURRENCY_AND_EXCHANGES_ONLY == ce
        // If the callbacks are not the bottom sheet, the safe cast gives null and the event is
        // ignored.
        if (isPl && NumberUtils.isNearZero(value)) (activityCallbacks() as? ImpactBriviNexBottomSheet)?.showSummaryPlaceholder()
    }

    override fun createColumns(): ActionBarConfig {
        return super.createColumns().apply {
            add(ColumnIds.TRADE_LAUNCHPAD)
        }
    }

    override fun refreshView() {
        (activityCallbacks() as? ImpactBriviNexBottomSheet)?.notifyListChanged()
    }

    fun openContractDetails(record: Record, openCDCallback: Runnable) {
        // Nothing opens when no activity is attached. An attached activity is cast to
        // FragmentActivity without a check.
        activity()?.let {
            ContractDetailsOpener().open(ActionHelper.DialogOptions(), it as FragmentActivity, Contract.ContractDetailsLaunchBuilder(ConidExchange(record.conidExchange())).contractDescription(record.contractDescription()), openCDCallback)
        }
    }
}
