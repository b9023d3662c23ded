/*
 * Tracks, for an order's conditions, which last-price contracts need rules and whether the base
 * currency must be fetched for a daily P&L condition. onConditionsReceived scans the conditions,
 * queues a request state for each new last-price conid and queues the base-currency fetch when a
 * daily P&L condition exists. fetchBaseCurrency runs one fetch at a time and, on success, posts an
 * update event into rulesState on the main thread. requestRefresh re-queues the fetch unless one
 * is running, onCleared resets all of this state, and the companion returns the primary or
 * secondary subclass scoped to an activity.
 */
package atws.shared.activity.orders

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import atws.activity.orders.orderconditions.OrderCondition
import atws.activity.orders.orderconditions.OrderConditionType
import atws.activity.orders.orderconditions.OrderConditionsMessage
import atws.shared.util.BaseUIUtil
import currency.BaseCurrencyProvider
import utils.Logger
import utils.RequestState

abstract class OrderConditionsViewModel : OrderRulesViewModel() {

    /**
     * A finished or failed fetch is queued again here, while one in flight is left alone; either
     * way fetchBaseCurrency then starts whatever is queued.
     */
    fun requestRefresh() {
        if (dailyPnlEnabled && requestState != RequestState.Ongoing) {
            requestState = RequestState.Queued
        }
        fetchBaseCurrency()
    }

    fun release() {}

    /**
     * The ticket's subscription stopped (or the view model went): the next conditions start their
     * requests afresh.
     */
    public override fun onCleared() {
        super.onCleared()
        requestStates.clear()
        conIds = emptyList()
        requestState = RequestState.NotQueued
        dailyPnlEnabled = false
    }

    /**
     * Moves NotQueued to Queued to Ongoing, then to Finished or Failed; only Queued lets
     * fetchBaseCurrency start.
     */
    private var requestState: RequestState = RequestState.NotQueued

    private var dailyPnlEnabled = false

    @Suppress("UNCHECKED_CAST")
    fun onConditionsReceived(conditions: OrderConditionsMessage) {
        val conIds = mutableListOf<String>()
        var dailyPnlExists = false
        // Conditions are cast unchecked and matched by their type key against DAILY_PNL and
        // LAST_PRICE.
        for (condition in conditions.data().conditions() as List<OrderCondition>) {
            if (condition.type() == OrderConditionType.DAILY_PNL.key()) {
                dailyPnlExists = true
            }
            if (condition.type() == OrderConditionType.LAST_PRICE.key()) {
                // Every last-price condition must carry a conid; a conid that already has a state
                // keeps it, so it is not queued twice.
                val conId = condition.contract().conid()!!
                conIds.add(conId)
                if (!requestStates.containsKey(conId)) {
                    requestStates[conId] = RequestState.Queued
                }
            }
        }
        dailyPnlEnabled = dailyPnlExists
        // Only the first daily P&L sighting queues the fetch here; a finished or failed fetch
        // stays so until requestRefresh.
        if (dailyPnlEnabled && requestState == RequestState.NotQueued) {
            requestState = RequestState.Queued
        }
        fetchBaseCurrency()
        // The list is replaced with this message's conids, duplicates included, before pending
        // rules are requested.
        this.conIds = conIds
        requestPendingRules()
    }

    fun fetchBaseCurrency() {
        // Switching to Ongoing before the request goes out stops a second call from sending a
        // duplicate.
        if (requestState !== RequestState.Queued) return
        requestState = RequestState.Ongoing
        BaseCurrencyProvider.instance.requestBaseCurrencies(object : BaseCurrencyProvider.Callback() {
            override fun onSuccess(response: Any?) {
                BaseUIUtil.runOnMainThread {
                    requestState = RequestState.Finished
                    // A new UpdateConditionListEvent in the copied state signals observers to
                    // refresh the condition list.
                    rulesState.value = rulesState.value.copy(updateConditionListEvent = UpdateConditionListEvent())
                }
            }

            override fun onFailure(msg: String?) {
                BaseUIUtil.runOnMainThread {
                    requestState = RequestState.Failed
                    Logger.logError("Failed to get base currency.")
                }
            }
        })
    }

    companion object {
        /**
         * ViewModelProvider returns the same instance per activity and class, so all fragments of
         * one activity share it.
         */
        fun getViewModel(activity: FragmentActivity, viewModelClass: Class<out OrderConditionsViewModel>): OrderConditionsViewModel {
            return ViewModelProvider(activity).get(viewModelClass)
        }

        @JvmStatic
        fun forPrimary(owner: FragmentActivity): OrderConditionsViewModel {
            return getViewModel(owner, PrimaryOrderConditionsViewModel::class.java)
        }

        @JvmStatic
        fun forSecondary(owner: FragmentActivity): OrderConditionsViewModel {
            return getViewModel(owner, SecondaryOrderConditionsViewModel::class.java)
        }
    }
}
