/*
 * Keeps the view state for the portfolio orders list on top of a live-orders subscription and
 * exposes it as observable state. Each table model refresh is heard through an extra listener that
 * is added on subscribe and removed on unsubscribe or fragment unbind; it recomputes whether
 * orders have arrived and raises an emit event. UI actions raise one-shot events by copying the
 * state with a new event object, and the consumer then calls the matching clear method, which
 * nulls that field on the current state object. The preference toggles flip a stored flag and put
 * the status filter back to its default, resubscribing only when the filter changed.
 */
package atws.activity.portfolio

import atws.activity.base.ActivityCallbacks
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import orderlogic.OrdersLogic as IManagerHolderContract
import managers.ManagerHolder
import app.orders.ui.LiveOrdersSubscription
import orders.LiveOrderStatusFilterFlagType
import state.MutableState
import observable.ObservableState
import state.StateFlows

class PortfolioOrdersViewModel(key: BaseSubscription.SubscriptionKey) : LiveOrdersSubscription(null, key) {

    /**
     * Starts with search mode off, no data received and no pending events.
     */
    var viewStateFlow: MutableState<PortfolioOrdersViewState> =
        StateFlows.create(
            PortfolioOrdersViewState(
                localSearchMode = false,
                ordersReceived = false,
                localSearchModeSetEvent = null,
                extraListenerEmitEvent = null,
                filterTextChangedEvent = null,
                updateSortEvent = null
            )
        )

    val viewState: PortfolioOrdersViewState
        get() = viewStateFlow.value

    override fun isLiveUpdateEnabled(): Boolean {
        return true
    }

    /**
     * ordersReceived is true only while the table model is subscribed and its manager has data;
     * each refresh also stores a newly created event object.
     */
    private val refreshAction = Runnable {
        viewStateFlow.value = viewStateFlow.value.copy(
            ordersReceived = tableModel.isSubscribed() && tableModel.manager.hasReceivedData(),
            extraListenerEmitEvent = PortfolioConstants2()
        )
    }

    fun stateFlow(): ObservableState<PortfolioOrdersViewState> {
        return viewStateFlow
    }

    override fun onFragmentUnbound(fragment: ActivityCallbacks) {
        tableModel.removeExtraListener(refreshAction)
        super.onFragmentUnbound(fragment)
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Paired with the removals in onUnsubscribe and onFragmentUnbound, so refreshes stop
        // reaching the state once either of them runs.
        tableModel.addExtraListener(refreshAction)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()
        tableModel.removeExtraListener(refreshAction)
    }

    fun clearExtraListenerEmit() {
        // Changes the field in place on the current state object instead of assigning a new copy.
        viewStateFlow.value.extraListenerEmitEvent = null
    }

    fun emitFilterTextChanged() {
        viewStateFlow.value = viewStateFlow.value.copy(filterTextChangedEvent = PortfolioHelper())
    }

    fun clearFilterTextChanged() {
        viewStateFlow.value.filterTextChangedEvent = null
    }

    fun clearLocalSearchModeSetEvent() {
        viewStateFlow.value.localSearchModeSetEvent = null
    }

    fun setLocalSearchMode(value: Boolean) {
        viewStateFlow.value = viewStateFlow.value.copy(
            localSearchMode = value,
            localSearchModeSetEvent = PortfolioTabs()
        )
    }

    fun toggleSecondaryPreference() {
        val storage = UserPersistentStorage.getStorageApi()
        // If no storage exists, the safe call skips both the setter and its argument, but the
        // filter reset below still runs.
        storage?.setShowCancelledOrdersOnOrdersScreen(!storage.isShowCancelledOrdersOnOrdersScreen())
        resetLiveOrderStatusFilter()
    }

    fun togglePrimaryPreference() {
        val storage = UserPersistentStorage.getStorageApi()
        storage?.setShowFilledOrdersOnOrdersScreen(!storage.isShowFilledOrdersOnOrdersScreen())
        resetLiveOrderStatusFilter()
    }

    fun emitUpdateSortEvent() {
        viewStateFlow.value = viewStateFlow.value.copy(updateSortEvent = PortfolioConstants())
    }

    fun clearUpdateSortEvent() {
        viewStateFlow.value.updateSortEvent = null
    }

    fun resetLiveOrderStatusFilter() {
        val target = LiveOrderStatusFilterFlagType.defaultType()

        // If the manager already uses the default filter, nothing happens; otherwise the filter is
        // set and the subscription is restarted.
        if (tableModel.manager.liveOrderStatusFilter() != target) {
            val holder: IManagerHolderContract? = tableModel.manager
            holder?.setLiveOrderStatusFilter(target)
            resubscribe()
        }
    }
}
