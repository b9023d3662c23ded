/*
 * Fetches order rules for a set of contract ids and signals once every tracked request has ended.
 * requestPendingRules sends one request for each id in conIds that requestStates marks as Queued,
 * but only while connected. Each callback moves to the main thread, records Finished or Failed,
 * stores any response in rules and summaries, and then calls updateState. updateState publishes a
 * new UpdateRulesEvent through rulesState only when no tracked id is still pending, and reset
 * clears that event.
 */
package atws.shared.activity.orders

import androidx.lifecycle.ViewModel
import atws.shared.util.BaseUIUtil
import control.ControlRegistry
import observable.ObservableState
import observable.ObservableStates
import orders.OrderCancelRequest
import orders.OrderRulesCallback
import orders.OrderRulesResponse
import orders.OrderRulesResult
import utils.RequestState

abstract class OrderRulesViewModel : ViewModel() {
    val rulesState = ObservableStates.create(RulesStateHolder(rulesEvent = null))

    val summaries = mutableMapOf<String, OrderRulesResult>()
    val requestStates = mutableMapOf<String, RequestState>()

    var conIds = listOf<String>()
    val rules = mutableMapOf<String, OrderRulesResponse>()

    val rulesUpdates: ObservableState<RulesStateHolder>
        get() = rulesState

    fun requestPendingRules() {
        conIds.forEach { conIdEx ->
            if (requestStates[conIdEx] == RequestState.Queued) {
                // When there is no connection the id stays Queued, so a later call can still send
                // it.
                if (ControlRegistry.getInstance().isConnected) {
                    // The id is marked Ongoing before sending, so calling this again does not send
                    // a second request for it.
                    requestStates[conIdEx] = RequestState.Ongoing
                    ControlRegistry.getInstance().sendOrderTypeRequest(
                        OrderCancelRequest(
                            conIdEx,
                            'B'
                        ),
                        object : OrderRulesCallback {
                            override fun onFailed(message: String?) {
                                // The state changes are posted to the main thread rather than made
                                // on the thread that runs the callback.
                                BaseUIUtil.runOnMainThread {
                                    requestStates[conIdEx] = RequestState.Failed
                                    updateState()
                                }
                            }

                            override fun onResponse(response: OrderRulesResponse) {
                                BaseUIUtil.runOnMainThread {
                                    requestStates[conIdEx] = RequestState.Finished
                                    rules[conIdEx] = response
                                    summaries[conIdEx] = OrderRulesResult(response.getRulesData(), response.getRulesVersion())
                                    updateState()
                                }
                            }
                        })
                }
            }
        }
    }

    fun reset() {
        // Clears the event on the current holder in place; no new value is assigned to rulesState.
        rulesState.value.setUpdateEvent(null)
    }

    fun updateState() {
        // all() on an empty map is true, so an event is emitted even when no ids are tracked.
        // Example: {a: Finished, b: Failed} emits an event, while {a: Finished, b: Ongoing} does
        // not.
        val finished = requestStates.all { entry ->
            entry.value == RequestState.Finished ||
                    entry.value == RequestState.Failed
        }
        if (finished) {
            // copy with a fresh event object gives observers a new value on every completed round.
            rulesState.value = rulesState.value.copy(rulesEvent = UpdateRulesEvent())
        }
    }

    fun getRule(conIdEx: String) = rules[conIdEx]
}
