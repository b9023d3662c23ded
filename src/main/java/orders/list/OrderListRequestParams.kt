package orders.list

import app.contract.ConidExchange
import control.ControlRegistry
import fix.message.FixMessage
import flags.FlagMask as BitFlags
import columns.ColumnIds
import orders.LiveOrderStatusFilterFlagType
import orders.OrderFlags
import orders.OrderStatusRequestBase
import orders.OrdersStatusFilter

class OrderListRequestParams(
    val accountId: String,
    val conId: ConidExchange?,
    val parentOrderId: Long?,
    val orderStatusFilter: OrdersStatusFilter?,
    val symbol: String?,
    val orderInfoFlags: BitFlags,
    val unlimitedMarketDataFlags: BitFlags,
    val orderInfoOrderAction: String,
    val liveOrderStatusFilterFlagType: LiveOrderStatusFilterFlagType?,
    val includeOcaGroupItems: Boolean?,
    val orderListResultLimit: Int?,
    val ocaGroupId: String?,
    val includeOcaGroupAttachedOrders: Boolean?
) {
    /**
     * Arguments follow constructor order, except that requestId is placed after
     * orderInfoOrderAction; OrderListManager passes its id suffix here, which may be null.
     */
    fun toRequest(requestId: String?): FixMessage = OrderStatusRequestBase.createStatusRequest(
        accountId,
        conId,
        parentOrderId,
        orderStatusFilter,
        symbol,
        orderInfoFlags,
        unlimitedMarketDataFlags,
        orderInfoOrderAction,
        requestId,
        liveOrderStatusFilterFlagType,
        includeOcaGroupItems,
        orderListResultLimit,
        ocaGroupId,
        includeOcaGroupAttachedOrders
    )

    /**
     * Each field is compared with Kotlin ==, so two nullable fields count as equal when both are
     * null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderListRequestParams) return false

        if (accountId != other.accountId) return false
        if (conId != other.conId) return false
        if (parentOrderId != other.parentOrderId) return false
        if (orderStatusFilter != other.orderStatusFilter) return false
        if (symbol != other.symbol) return false
        if (orderInfoFlags != other.orderInfoFlags) return false
        if (unlimitedMarketDataFlags != other.unlimitedMarketDataFlags) return false
        if (orderInfoOrderAction != other.orderInfoOrderAction) return false
        if (liveOrderStatusFilterFlagType != other.liveOrderStatusFilterFlagType) return false
        if (includeOcaGroupItems != other.includeOcaGroupItems) return false
        if (orderListResultLimit != other.orderListResultLimit) return false
        if (ocaGroupId != other.ocaGroupId) return false
        if (includeOcaGroupAttachedOrders != other.includeOcaGroupAttachedOrders) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals with the usual multiply-by-31 step,
        // counting each null as 0. For example, with accountId hash h and a null conId, the second
        // step gives 31*h. Objects equal under equals therefore get equal hashes.
        var result = accountId.hashCode()
        result = 31 * result + (conId?.hashCode() ?: 0)
        result = 31 * result + (parentOrderId?.hashCode() ?: 0)
        result = 31 * result + (orderStatusFilter?.hashCode() ?: 0)
        result = 31 * result + (symbol?.hashCode() ?: 0)
        result = 31 * result + orderInfoFlags.hashCode()
        result = 31 * result + unlimitedMarketDataFlags.hashCode()
        result = 31 * result + orderInfoOrderAction.hashCode()
        result = 31 * result + (liveOrderStatusFilterFlagType?.hashCode() ?: 0)
        result = 31 * result + (includeOcaGroupItems?.hashCode() ?: 0)
        result = 31 * result + (orderListResultLimit?.hashCode() ?: 0)
        result = 31 * result + (ocaGroupId?.hashCode() ?: 0)
        result = 31 * result + (includeOcaGroupAttachedOrders?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OrderListRequestParams(" +
                "accountId=$accountId, " +
                "conIdEx=$conId, " +
                "parentOrderId=$parentOrderId, " +
                "orderStatusFilter=$orderStatusFilter, " +
                "symbol=$symbol, " +
                "orderInfoFlags=$orderInfoFlags, " +
                "unlimitedMarketDataFlags=$unlimitedMarketDataFlags, " +
                "orderInfoOrderAction=$orderInfoOrderAction, " +
                "liveOrderStatusFilterFlagType=$liveOrderStatusFilterFlagType, " +
                "includeOcaGroupItems=$includeOcaGroupItems, " +
                "orderListResultLimit=$orderListResultLimit, " +
                "ocaGroupId=$ocaGroupId, " +
                "includeOcaGroupAttachedOrders=$includeOcaGroupAttachedOrders)"
    }

    companion object {
        @JvmStatic
        fun createSubscribeParams(
            ocaGroupId: String,
            accountId: String?
        ) = OrderListRequestParams(
            accountId ?: getDefaultAccountId(),
            null,
            null,
            OrdersStatusFilter.ALL, null,
            BitFlags.of(OrderFlags.ORDER_INFO_SUBSCRIBE.toLong()),
            BitFlags.fromList(listOf(ColumnIds.MARKET_DATA_SUBSCRIBE)),
            "c\u001eo", null, null, null, ocaGroupId,
            false
        )

        @JvmStatic
        fun createUnsubscribeParams(
            ocaGroupId: String,
            accountId: String?
        ) = OrderListRequestParams(
            accountId ?: getDefaultAccountId(),
            null,
            null,
            OrdersStatusFilter.ALL, null,
            BitFlags.of(OrderFlags.ORDER_INFO_UNSUBSCRIBE.toLong()),
            BitFlags.fromList(listOf(ColumnIds.MARKET_DATA_UNSUBSCRIBE)),
            "c\u001eo", null, null, null, ocaGroupId,
            false
        )

        /**
         * Used by OrderListManager.unsubscribe; it leaves the account id blank, uses the NONE
         * status filter, sets no OCA group and keeps only the caller's order action.
         */
        fun createUnsubscribeAll(orderInfoOrderAction: String) = OrderListRequestParams(
            "",
            null,
            null,
            OrdersStatusFilter.NONE, null, BitFlags.of(OrderFlags.ORDER_INFO_UNSUBSCRIBE.toLong()), BitFlags.fromList(listOf(ColumnIds.MARKET_DATA_UNSUBSCRIBE)), orderInfoOrderAction, null, null, null, null, null
        )

        /**
         * Gives an empty string when there is no current account or when its accountId() is null.
         */
        fun getDefaultAccountId() =
            ControlRegistry.getInstance().currentAccount?.accountId() ?: ""

    }

}
