package oca

import atws.shared.activity.base.BaseSubscription
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The one-cancels-another screen's state: the group being edited in OrderManager, published as an
 * OcaOrderState each time the group changes. A group needs two orders to be confirmed.
 */
class OcaPresenter(key: SubscriptionKey) : BaseSubscription(key) {

    private var modified = false
    private val state = MutableStateFlow(currentState(null))

    fun stateFlow(): StateFlow<OcaOrderState> = state

    /** True once the user has changed the group (an order taken out, another group type). */
    fun isModified(): Boolean = modified

    fun discardChildOrder(localOrderId: String) {
        if (OrderManager.getInstance().discardChildOrder(localOrderId)) {
            modified = true
            publish(null)
        } else {
            publish("No order $localOrderId in the group")
        }
    }

    fun onGroupTypeChanged() {
        modified = true
        publish(null)
    }

    fun onGroupChanged() {
        state.value = currentState(state.value.error)
    }

    private fun publish(error: String?) {
        state.value = currentState(error)
    }

    private fun currentState(error: String?): OcaOrderState {
        val orders = OrderManager.getInstance().childOrders()
        return OcaOrderState(orders, error, orders.size > 1)
    }
}
