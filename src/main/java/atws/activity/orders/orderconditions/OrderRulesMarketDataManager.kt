/*
 * Fetches order rules per conid for condition cells, caches the outcome and writes it into each
 * cell's item extras. updateItem either applies a cached result at once or sends at most one
 * pending request per conid. Each callback hops to the platform events thread, stores the result
 * and replaces the cells' items. refresh re-sends for conids that were requested and have no
 * result or a failed one. addItem takes a cell out and forgets the conid's cache once no cell set
 * remains.
 */
package atws.activity.orders.orderconditions

import atws.shared.app.BaseTwsPlatform
import control.ControlRegistry
import orders.OrderCancelRequest
import orders.OrderRulesCallback
import orders.OrderRulesResponse
import utils.MapSetUtils
import utils.TaggedLogger

class OrderRulesMarketDataManager(
    private val listener: ConditionCellUpdateListener,
) : OrderConditionsController2 {
    private val cellsByConid = mutableMapOf<String, MutableSet<ConditionCell>>()
    /**
     * Holds failed results as well as successful ones, and updateItem applies either kind to new
     * cells without a new request.
     */
    private val resultsByConid = mutableMapOf<String, ConditionPriceRuleResult>()
    /**
     * Set to true when a request is sent and never set false in this class, only removed. While a
     * request is pending, this flag blocks a duplicate request.
     */
    private val failedConids = mutableMapOf<String, Boolean>()

    private val logger = TaggedLogger("OrderRulesMarketDataManager")

    private fun isSameItem(h: ConditionCellItem, it: ConditionCell) = it.item.id == h.id

    override fun addItem(item: ConditionCellItem) {
        val conid = item.uiOrderConditionParam.conIdEx ?: return
        MapSetUtils.removeFromSet(cellsByConid, conid) { isSameItem(item, it) }
        // Once the conid has no cell set left, its result and flag are dropped, so a later cell
        // for it sends a fresh request.
        if (!cellsByConid.containsKey(conid)) {
            resultsByConid.remove(conid)
            failedConids.remove(conid)
        }
    }

    override fun clearItems() {}

    override fun updateItem(conditionCellRef: ConditionCell) {
        val item = conditionCellRef.item
        val cellItem = item as? ConditionCellItem ?: return
        val param = cellItem.uiOrderConditionParam ?: return
        val conid = param.conIdEx ?: return

        MapSetUtils.addToSet(cellsByConid, conid, conditionCellRef)

        val result = resultsByConid[conid]
        // Example: a second cell for conid X that arrives after X's response takes the cached
        // result here. One that arrives while X's request is pending only joins the set.
        if (result != null) {
            val newResultCellItem = conditionCellRef.item as ConditionCellItem
            conditionCellRef.item =
                newResultCellItem.copy(
                    extras = newResultCellItem.extras
                        .copy(priceRuleResult = result)
                )
            listener.onCellUpdate(conditionCellRef)
        } else if (failedConids[conid] != true) {
            failedConids[conid] = true
            // The callback captures only this cell: on response every cell under the conid gets
            // the new item, but only captured cells get onCellUpdate.
            ControlRegistry.getInstance().sendOrderTypeRequest(
                OrderCancelRequest(conid, 'B'),
                createRuleCallback(conid, setOf(conditionCellRef))
            )
        }
    }

    override fun refresh() {
        // Conids with a successful result are skipped, as are conids with no cell set. The rest
        // are requested again with all their current cells.
        failedConids.forEach { (conid, isFailed) ->
            if (!isFailed) return@forEach
            val result = resultsByConid[conid]
            if (result != null && !result.isFailed) return@forEach
            val cells = cellsByConid[conid]
            cells?.let {
                ControlRegistry.getInstance().sendOrderTypeRequest(
                    OrderCancelRequest(conid, 'B'),
                    createRuleCallback(conid, cells)
                )
            }
        }
    }

    private fun createRuleCallback(
        conid: String,
        cells: Set<ConditionCell>
    ): RuleFetchCallback = RuleFetchCallback(conid, this@OrderRulesMarketDataManager, cells)

    private class RuleFetchCallback(
        private val conid: String,
        private val manager: OrderRulesMarketDataManager,
        private val cells: Set<ConditionCell>
    ) : OrderRulesCallback {
        override fun onFailed(error: String) {
            manager.logger.err("Failed to get OrderRules for conidEx: $conid, error: $error")
            // The cache and cell changes are posted to the platform events thread rather than made
            // on the calling thread.
            BaseTwsPlatform.runOnPlatformEventsThread {
                val failedResult = ConditionPriceRuleResult(
                    conIdEx = conid,
                    orderRulesResponse = null,
                    isFailed = true
                )
                // Caching the failure lets refresh retry this conid.
                manager.resultsByConid[conid] = failedResult

                manager.cellsByConid[conid]?.forEach { cell ->
                    val newCellItem = cell.item as ConditionCellItem
                    cell.item =
                        newCellItem.copy(
                            extras = newCellItem.extras
                                .copy(priceRuleResult = failedResult)
                        )
                }
                cells.forEach {
                    manager.listener.onCellUpdate(it)
                }
            }
        }

        override fun onResponse(response: OrderRulesResponse) {
            BaseTwsPlatform.runOnPlatformEventsThread { applyRules(conid, response, manager, cells) }
        }

        private fun applyRules(
            conid: String,
            response: OrderRulesResponse,
            manager: OrderRulesMarketDataManager,
            cells: Set<ConditionCell>
        ) {
            val result = ConditionPriceRuleResult(
                conIdEx = conid,
                orderRulesResponse = response,
                isFailed = false
            )
            manager.resultsByConid[conid] = result

            manager.cellsByConid[conid]?.forEach { cell ->
                val newCellItem = cell.item as ConditionCellItem
                cell.item =
                    newCellItem.copy(
                        extras = newCellItem.extras
                            .copy(priceRuleResult = result)
                    )
                // This loop sits inside the per-cell loop, so with three cells under the conid and
                // one captured, that cell gets three onCellUpdate calls.
                cells.forEach {
                    manager.listener.onCellUpdate(it)
                }
            }
        }
    }

    /**
     * Equality and hash use only conIdEx, so a failed result and a successful result for the same
     * conid compare equal.
     */
    data class ConditionPriceRuleResult(val conIdEx: String, val orderRulesResponse: OrderRulesResponse?, val isFailed: Boolean) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ConditionPriceRuleResult

            return conIdEx == other.conIdEx
        }

        override fun hashCode(): Int {
            return conIdEx.hashCode()
        }
    }

    interface ConditionCellUpdateListener {
        fun onCellUpdate(cell: ConditionCell)
    }
}
