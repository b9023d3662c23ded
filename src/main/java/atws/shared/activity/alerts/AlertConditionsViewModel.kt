/*
 * A view model on top of OrderRulesViewModel that keeps the order-rules fetch state for price
 * alert conditions in a SavedStateHandle. init reads back the conidEx list, the rule results and
 * the request states under the three keys that saveState writes. requestOrderRules collects the
 * conidEx of each price condition, queues any not yet requested or previously failed, and then
 * calls requestPendingRules. The two status checks read the same requestStates map.
 */
package atws.shared.activity.alerts

import alerts.ConditionType
import androidx.lifecycle.SavedStateHandle
import atws.shared.activity.orders.OrderRulesViewModel
import orders.OrderRulesResponse
import orders.OrderRulesResult
import utils.RequestState

class AlertConditionsViewModel(val savedStateHandle: SavedStateHandle) : OrderRulesViewModel() {

    init {
        savedStateHandle.get<List<String>>("priceConditionConIdExList")?.let {
            conIds = it.toMutableList()
        }

        // Only OrderRulesResult values are saved, so rules is rebuilt from them with
        // OrderRulesResponse.fromResult.
        savedStateHandle.get<Map<String, OrderRulesResult>>("conIdExToOrderRulesResultMap")?.let {
            summaries.putAll(it)
            rules.putAll(it.mapValues { OrderRulesResponse.fromResult(it.value) })
        }

        savedStateHandle.get<Map<String, RequestState>>("conIdExToOrderRulesRequestStateMap")
            ?.let {
                requestStates.putAll(it)
            }

    }

    /**
     * An empty map counts as finished.
     */
    fun allRequestsFinished(): Boolean =
        requestStates.isEmpty() || requestStates.all { it.value == RequestState.Finished }

    /**
     * An empty map counts as having no ongoing requests.
     */
    fun hasOngoingRequests() = !requestStates.isEmpty() && requestStates.any {
        it.value == RequestState.Ongoing
    }


    /**
     * The keys must match the ones read in init; super.onCleared() runs only after the state is
     * stored.
     */
    fun saveState() {
        savedStateHandle["priceConditionConIdExList"] = conIds
        savedStateHandle["conIdExToOrderRulesResultMap"] = summaries.toMap()
        savedStateHandle["conIdExToOrderRulesRequestStateMap"] = requestStates.toMap()
        super.onCleared()
    }

    /**
     * Returns the live mutable map itself, so changes made by callers affect this view model.
     */
    fun getOrderRulesMap(): MutableMap<String, OrderRulesResponse> {
        return rules
    }

    fun requestOrderRules(conditions: List<AlertConditionWrapper>) {
        val list: MutableList<String> = mutableListOf()
        conditions.forEach { condition ->
            if (condition.condition().type() == ConditionType.CONDITION_PRICE.key()) {
                val s = condition.condition().conidEx()!!
                list.add(s)
                // Queued, Ongoing and Finished states are left as they are; only absent or Failed
                // entries are reset to Queued, so failed requests are retried.
                if (requestStates.contains(s) && requestStates[s] != RequestState.Failed) {
                    // Already requested and not failed
                } else {
                    requestStates[s] = RequestState.Queued
                }
            }
        }
        // conIds is replaced by this call's price conidEx list, duplicates included; the !! above
        // requires every price condition to have a conidEx.
        this.conIds = list
        requestPendingRules()
    }

    companion object

}
