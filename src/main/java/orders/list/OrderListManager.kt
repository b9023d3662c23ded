/*
 * Keeps a live map of orders keyed by order id for one order-list subscription and reports each
 * change to a listener. subscribe sends the request with updateCallback. Snapshots that carry a
 * reference replace the map wholesale, while single-order messages are merged into the existing
 * map through updateOrder. unsubscribe sends an unsubscribe-all request that reuses the order
 * action of the stored params, and its callback drops the subscription and posts an empty map. Map
 * changes happen inside loginPreferences.post blocks, and the subscribed flag makes repeated
 * subscribe or unsubscribe calls do nothing.
 */
package orders.list

import common.StringUtils
import app.contract.ConidExchange
import control.ControlRegistry
import fields.FieldDefs
import fix.message.FixMessage
import orders.AppRegistry
import orders.OrdersCommandAll
import orders.OrdersCommandLight
import orders.OrdersSnapshot
import utils.TaggedLogger

/**
 * Manager class responsible for retrieving, updating, and managing lists of orders.
 *
 * @param requestId Prefix for the command id; when null the command for all orders is used.
 * @param listener Listener interface to observe changes in order lists.
 */
class OrderListManager(
    requestId: String?,
    private val listener: OrderListListener
) {

    interface OrderListListener {
        fun onOrdersUpdated(orders: Map<Long, OrderStore>, orderNotInList: Long?, updates: List<OrderStore>?)
        fun onError(reason: String)
    }

    private val logger = TaggedLogger("OrderListManager")
    /**
     * Non-null only when a request id was given: it is that id with the next OrdersCommandLight id
     * appended, and its presence makes createSubscription pick OrdersCommandLight.
     */
    private val orderIdSuffix: String? = requestId?.let { it + OrdersCommandLight.nextId() }
    /**
     * Stays null until the first snapshot arrives, so single-order updates are skipped until then;
     * the unsubscribe callback sets it back to null.
     */
    private var ordersById: MutableMap<Long, OrderStore>? = null
    private var subscriptionId: String? = null
    private var subscribed = false
    /**
     * Stored by subscribe so that unsubscribe can reuse its order action; unsubscribe asserts it
     * is non-null, which holds because subscribed is true only after subscribe has set it.
     */
    private var pendingParams: OrderListRequestParams? = null

    /**
        Handles the responses to the subscribe request
     */
    private val updateCallback = object : AppRegistry {
        override fun fail(reason: String) {
            logger.error("Failed to get orders. Reason: $reason")
            listener.onError(reason)
        }

        override fun onOrders(message: OrdersSnapshot) {
            // Without login preferences the message is dropped, because there is nothing to post
            // the update to.
            val loginPreferences = ControlRegistry.getInstance().loginPreferences ?: return
            loginPreferences.post {
                updateOrders(message)
            }
        }

        private fun updateOrders(message: OrdersSnapshot) {
            var map = ordersById
            val orders = message.orders
            var orderNotInList: Long? = null
            val result: List<OrderStore>?
            if (message.hasRef) {
                map = mutableMapOf()
                for (orderMessage in orders!!) {
                    val orderData = createOrderData(orderMessage!!)
                    // A duplicate order id within one snapshot goes through updateOrder against
                    // the entry already built, rather than overwriting it.
                    if (map.containsKey(orderData.orderId())) {
                        updateOrder(orderMessage, map)
                    } else {
                        map[orderData.orderId()] = orderData
                    }
                }
                // The whole snapshot is passed to emitOrders once the map is complete, and no
                // emitted list is reported for a snapshot.
                emitOrders(map.values.toList())
                result = null
            } else {
                // Without a reference, only a message with exactly one order is applied; zero or
                // several orders leave the map untouched and report no emitted list.
                result = if (orders.size == 1) {
                    val orderMessage = orders[0]
                    if (map != null) {
                        // The id of the updated order is passed to the listener as orderNotInList.
                        orderNotInList = FieldDefs.ORDER_ID.read(orderMessage)!!
                        updateOrder(orderMessage, map)
                    } else {
                        logger.log("Orders update skipped, snapshot is not received yet")
                        null
                    }
                } else {
                    null
                }
            }
            // The listener hears nothing while no map exists, so updates that arrive before the
            // first snapshot produce no callback.
            ordersById = map
            if (map != null) {
                listener.onOrdersUpdated(map, orderNotInList, result)
            }
        }
    }

    /**
        Handles the response to the unsubscribe request
     */
    private val unsubscribeCallback = object : AppRegistry {
        override fun fail(reason: String) {
            clearAndUnsubscribe()
        }

        override fun onOrders(message: OrdersSnapshot) {
            clearAndUnsubscribe()
        }

        // Runs on both success and failure of the unsubscribe request, so local state is cleared
        // either way; the empty map tells the listener that no orders remain.
        private fun clearAndUnsubscribe() {
            val controller = ControlRegistry.getInstance()
            controller.sendDispatcherText(subscriptionId)
            subscriptionId = null
            controller.unsetCommand(createSubscription())
            ControlRegistry.getInstance()
                .loginPreferences
                ?.post {
                    ordersById = null
                    listener.onOrdersUpdated(emptyMap(), null, null)
                }
        }
    }

    companion object {
        /**
         * Shared by all instances; while true, emitOrders passes every order's contract whatever
         * its status flags.
         */
        var updatesEnabled: Boolean = false
    }

    /**
        Passes the contract of each order that has the first status flag set,
        or of every order while updates are enabled, to the session controller.
     */
    private fun emitOrders(orders: List<OrderStore>) {
        orders
            .forEach { order ->
                if (((order.statusFlags() ?: 0L) and 1L) != 0L ||
                    updatesEnabled) {
                    val conid = ConidExchange.toConid(order.conId())
                    // Orders whose converted conid fails the validity check are skipped.
                    if (StringUtils.isValidConid(conid)) {
                        ControlRegistry.getInstance().haltContract(conid, order.symbol())
                    }
                }
            }
    }

    private fun createSubscription(registry: AppRegistry? = null) =
        if (orderIdSuffix == null)
            OrdersCommandAll(registry)
        else
            OrdersCommandLight(registry, orderIdSuffix)

    // True when the message holds exactly one non-null field entry
    private fun hasSingleLeg(orderMessage: FixMessage): Boolean {
        // A one-entry list returns true at once; longer lists are scanned until a second non-null
        // field appears, so [a, null, null] gives true and [a, b, c] stops at b and gives false.
        if (orderMessage.fieldList.size == 1) {
            return true
        }
        var nonNullCount = 0
        for (field in orderMessage.fieldList) {
            if (field != null) {
                nonNullCount++
            }
            if (nonNullCount > 1) {
                break
            }
        }
        return nonNullCount == 1
    }

    /**
        Applies the update of one order to the given map and returns the orders emitted by the update
     */
    private fun updateOrder(
        orderMessage: FixMessage,
        orderIdToOrderDataMap: MutableMap<Long, OrderStore>
    ): List<OrderStore>? {
        val updatedEmittedOrders: List<OrderStore>?
        val orderId = FieldDefs.ORDER_ID.read(orderMessage)!!
        val previousOrder = orderIdToOrderDataMap[orderId]
        if (previousOrder == null) {
            logger.log("Update sent for order data that is not in orderIdToOrderDataMap.")
        }
        val hasSingleLeg = hasSingleLeg(orderMessage)
        // A single-field message removes the order from the map, so no contract is emitted for it
        // and null is returned.
        if (hasSingleLeg) {
            orderIdToOrderDataMap.remove(orderId)
            updatedEmittedOrders = null
        } else {
            val updatedOrders: OrderStore
            // A known order is merged by OrderStore.update, whose result gives both the new order
            // and the emitted list; an unknown order is built from the message as a new entry.
            if (previousOrder != null) {
                val updated = previousOrder.update(orderMessage)
                updatedOrders = updated.order
                updatedEmittedOrders = updated.emitted
                orderIdToOrderDataMap[orderId] = updatedOrders
            } else {
                val orderData = createOrderData(orderMessage)
                orderIdToOrderDataMap[orderData.orderId()] = orderData
                updatedEmittedOrders = null
            }
            // Only the order just stored is emitted; listOfNotNull yields an empty list when the
            // map holds no entry under orderId.
            emitOrders(listOfNotNull(orderIdToOrderDataMap[orderId]))
        }
        return updatedEmittedOrders
    }

    private fun createOrderData(orderMessage: FixMessage) = OrderStore.fromMessage(orderMessage)


    /**
        Get orders of order list and subscribe to further updates.
     */
    fun subscribe(orderListRequestParams: OrderListRequestParams) {
        // While subscribed, a second call is ignored and the params of the first call stay in
        // effect.
        if (subscribed) return
        subscribed = true
        val controller = ControlRegistry.getInstance()

        // The previous subscription id goes to sendDispatcherText before it is replaced by the id
        // that sendMessage returns.
        controller.sendDispatcherText(subscriptionId)
        subscriptionId = controller.sendMessage(
            orderListRequestParams.toRequest(orderIdSuffix),
            createSubscription(updateCallback))
        pendingParams = orderListRequestParams
    }

    /**
        Unsubscribe to further updates.
     */
    fun unsubscribe() {
        // Does nothing unless subscribed; the reply goes to unsubscribeCallback, which clears
        // subscriptionId and the map.
        if (subscribed) {
            subscribed = false
            val controller = ControlRegistry.getInstance()
            controller.sendDispatcherText(subscriptionId)
            subscriptionId = controller.sendMessage(
                OrderListRequestParams.createUnsubscribeAll(pendingParams!!.orderInfoOrderAction).toRequest(orderIdSuffix),
                createSubscription(unsubscribeCallback))
            pendingParams = null
        }
    }

}
