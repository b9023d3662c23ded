/*
 * Keeps live orders keyed by ORDER_ID and acts as its own AppRegistry for subscription replies.
 * The subscribe methods set the listener, turn list arguments into FlagMasks and build a request.
 * resubscribe then drops the previous subscription, sends the request with a new order command and
 * stores the returned id. Each reply reaches onOrders, which queues the set of field tags seen in
 * the batch before publishing the snapshot. update halts contracts for hidden-flag orders.
 * unsubscribeLiveOrders sends a last request whose one-off callback clears the subscription, then
 * empties the storage.
 */
package orders;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import account.Account;

import common.ILogger;
import common.StringUtils;

import app.contract.ConidExchange;

import control.ControlRegistry;

import fields.ChooserHolder;
import fields.FieldDefs;

import flags.FlagMask;

import fix.message.FixMessage;

import utils.Logger;
import utils.RecordStorage;

/**
 * Live orders storage: subscribes to order status updates and keeps the received orders
 */
public class OrdersStorage extends RecordStorage implements AppRegistry {
    public final static List SUPPORTED_TYPES = Arrays.asList(FieldDefs.CONIDEX);
    /**
     * Static, so all OrdersStorage instances share it: each onOrders adds one set, pollCollected
     * takes the oldest, and clear on any instance empties it for all.
     */
    public static final LinkedBlockingQueue pendingResults =
            new LinkedBlockingQueue();
    public final String orderTypes;
    /**
     * The id returned by the last sendMessage, null before the first subscription and after the
     * unsubscribe callback runs. resubscribe passes its current value to sendDispatcherText before
     * replacing it.
     */
    public String subscriptionId;

    public OrdersStorage(String orderTypes) {
        this.orderTypes = orderTypes;
    }

    /**
     * These static accessors give the anonymous callback in unsubscribeLiveOrders the storage's
     * subscription id, control registry, command factory and logger; the three logger accessors
     * all return the same getLogger().
     */
    public static String getSubscriptionId(OrdersStorage that) {
        return that.subscriptionId;
    }

    public static void setSubscriptionId(OrdersStorage that, String value) {
        that.subscriptionId = value;
    }

    public static ControlRegistry getControlClient(OrdersStorage that) {
        return that.getControl();
    }

    public static OrdersCommandLight createCommandFor(OrdersStorage that, AppRegistry k) {
        return that.createCommand(k);
    }

    public static ILogger getFailLogger(OrdersStorage that) {
        return that.getLogger();
    }

    public static ILogger getCheckLogger(OrdersStorage that) {
        return that.getLogger();
    }

    public static ILogger getInfoLogger(OrdersStorage that) {
        return that.getLogger();
    }

    private ControlRegistry getControl() {
        return ControlRegistry.getInstance();
    }

    @Override
    public List getKeyFields() {
        return SUPPORTED_TYPES;
    }

    /**
     * Null orders and orders without the hidden flag are ignored. For the rest, the contract id is
     * taken from the order's contract JSON, and unless it is unset that contract is halted with
     * the order's status message.
     */
    public final void cancelOrder(OrderInfo order) {
        if (order != null && order.hasHiddenFlag()) {
            final int conidex = ConidExchange.conidOf(order.getContractJson());
            if (!StringUtils.isUnset(conidex)) {
                getControl().haltContract(conidex, order.getStatusMessage());
            }
        }
    }

    @Override
    public OrderInfo createRecord(FixMessage orderInfo) {
        return new OrderInfo(orderInfo);
    }

    /**
     * An empty orderTypes gives an OrdersCommandAll, otherwise a light command labelled with the
     * order types. k may be null, as in the unsubscribe cleanup.
     */
    public final OrdersCommandLight createCommand(AppRegistry k) {
        // NOTE: any event instance is created once, in order_types order
        return StringUtils.isEmpty(orderTypes)
                ? new OrdersCommandAll(k)
                : new OrdersCommandLight(k, orderTypes);
    }

    /**
     * clearingAccount goes into the routing-label position, so it is written as ROUTING_LABEL.
     * This storage's orderTypes is always passed, with null for isFirst and snapFillEnabled.
     */
    public final FixMessage buildRequest(String accountId,
                                       ConidExchange specificOrderKey,
                                       Long orderId,
                                       OrdersStatusFilter filterOpenOrders,
                                       String clearingAccount,
                                       FlagMask clearingIntentions,
                                       FlagMask productList,
                                       String clientRef,
                                       LiveOrderStatusFilterFlagType filterStatusFlags,
                                       Boolean brokerOnly,
                                       Integer maxCount) {
        return OrderStatusRequestBase.createStatusRequest(accountId,
                specificOrderKey,
                orderId,
                filterOpenOrders,
                clearingAccount,
                clearingIntentions,
                productList,
                clientRef,
                orderTypes,
                filterStatusFlags,
                brokerOnly,
                maxCount,
                null,
                null);
    }

    /**
     * Records are keyed by the message's ORDER_ID read as a Long.
     */
    @Override
    public Long getKey(FixMessage message) {
        return (Long) FieldDefs.ORDER_ID.read(message);
    }

    /**
     * account must be non-null. Null or empty lists become FlagMask.EMPTY; the request carries no
     * order id, and this storage receives the replies.
     */
    public void subscribeLiveOrders(Account account,
                                                 ConidExchange specificOrderKey,
                                                 OrdersStatusFilter filterOpenOrders,
                                                 String clearingAccount,
                                                 List clearingIntentions,
                                                 List productList,
                                                 OrdersStorageListener listener,
                                                 String clientRef,
                                                 LiveOrderStatusFilterFlagType filterStatusFlags,
                                                 Boolean brokerOnly,
                                                 Integer maxCount) {
        setListener(listener);
        final String accountId = account.getId();
        sendLiveOrdersRequest(accountId, specificOrderKey, filterOpenOrders, clearingAccount,
                Logger.isNullOrEmpty(clearingIntentions)
                        ? FlagMask.EMPTY
                        : FlagMask.fromList(clearingIntentions),
                Logger.isNullOrEmpty(productList)
                        ? FlagMask.EMPTY
                        : FlagMask.fromList(productList),
                clientRef,
                filterStatusFlags,
                brokerOnly,
                maxCount,
                this);
    }

    /**
     * Unlike subscribeLiveOrders, the lists go straight to FlagMask.fromList without the
     * null-or-empty check; the request carries the order id and no contract.
     */
    public void subscribeOrdersById(Account account,
                                               Long orderId,
                                               OrdersStatusFilter filterOpenOrders,
                                               String clearingAccount,
                                               List clearingIntentions,
                                               List productList,
                                               OrdersStorageListener listener,
                                               String clientRef,
                                               LiveOrderStatusFilterFlagType filterStatusFlags,
                                               Boolean brokerOnly,
                                               Integer maxCount) {
        setListener(listener);
        final String accountId = account.getId();
        sendRequestById(accountId, orderId, filterOpenOrders, clearingAccount,
                FlagMask.fromList(clearingIntentions),
                FlagMask.fromList(productList),
                clientRef,
                filterStatusFlags,
                brokerOnly,
                maxCount,
                this);
    }

    public final void sendLiveOrdersRequest(String accountId,
                                              ConidExchange specificOrderKey,
                                              OrdersStatusFilter filterOpenOrders,
                                              String clearingAccount,
                                              FlagMask clearingIntentions,
                                              FlagMask productList,
                                              String clientRef,
                                              LiveOrderStatusFilterFlagType filterStatusFlags,
                                              Boolean brokerOnly,
                                              Integer maxCount,
                                              AppRegistry k) {
        final FixMessage request = buildRequest(accountId, specificOrderKey, null,
                filterOpenOrders, clearingAccount, clearingIntentions, productList, clientRef,
                filterStatusFlags, brokerOnly, maxCount);
        resubscribe(k, request);
    }

    public final void sendRequestById(String accountId,
                                        Long orderId,
                                        OrdersStatusFilter filterOpenOrders,
                                        String clearingAccount,
                                        FlagMask clearingIntentions,
                                        FlagMask productList,
                                        String clientRef,
                                        LiveOrderStatusFilterFlagType filterStatusFlags,
                                        Boolean brokerOnly,
                                        Integer maxCount,
                                        AppRegistry k) {
        final FixMessage request = buildRequest(accountId, null, orderId,
                filterOpenOrders, clearingAccount, clearingIntentions, productList, clientRef,
                filterStatusFlags, brokerOnly, maxCount);
        resubscribe(k, request);
    }

    /**
     * The old subscription id is sent first, then the new request with a fresh command, and
     * subscriptionId takes the new id. In the other order the first call would see the new id
     * instead of the old one.
     */
    public final void resubscribe(AppRegistry k, FixMessage request) {
        getControl().sendDispatcherText(subscriptionId);
        OrdersCommandLight command = createCommand(k);
        subscriptionId = getControl().sendMessage(request, command);
    }

    /**
     * Merges the tags of every field of every order into one set for the batch, which is queued
     * even when empty. Every field must be a ChooserHolder or the cast throws ClassCastException.
     * For example, orders with tags {1, 2} and {2, 3} queue the single set {1, 2, 3}.
     */
    public final void collectOrders(List orders) {
        final Set uniqueSymbols = new HashSet();
        for (Iterator iterOrders = orders.iterator(); iterOrders.hasNext(); ) {
            final FixMessage orderInfo = (FixMessage) iterOrders.next();
            uniqueSymbols.addAll((Collection) orderInfo.getFieldList()
                    .stream()
                    .map(field -> ((ChooserHolder) field).getTag())
                    .collect(Collectors.toList()));
        }
        pendingResults.add(uniqueSymbols);
    }

    public void unsubscribeLiveOrders(String clientRef) {
        // Sends an empty account with no filter or masks, only the client ref, through
        // resubscribe, so the current subscription is dropped and subscriptionId becomes the id of
        // this request.
        sendLiveOrdersRequest("", null, OrdersStatusFilter.NONE, null,
                FlagMask.NONE,
                FlagMask.NONE,
                clientRef,
                null,
                null,
                null,
                new AppRegistry() {
                    // Runs on either outcome: sends the subscription id held at that moment, nulls
                    // it, and unsets a command freshly made by createCommand with a null registry.
                    private void cleanup() {
                        getControlClient(OrdersStorage.this).sendDispatcherText(getSubscriptionId(OrdersStorage.this));
                        setSubscriptionId(OrdersStorage.this, null);
                        getControlClient(OrdersStorage.this).unsetCommand(createCommandFor(OrdersStorage.this, null));
                    }

                    @Override
                    public void fail(String errorMsg) {
                        cleanup();
                        getFailLogger(OrdersStorage.this).error("IOrdersProcessor.fail unsubscribeLiveOrders fail: " + errorMsg);
                    }

                    @Override
                    public void onOrders(OrdersSnapshot snapshot) {
                        cleanup();
                        if (getCheckLogger(OrdersStorage.this).isDebug())
                            getInfoLogger(OrdersStorage.this).debug("unsubscribeLiveOrders OK");
                    }
                });

        // These run once sendLiveOrdersRequest returns, without waiting for the callback; they
        // drop the listener and empty the records and the shared pendingResults queue.
        setListener(null);
        clear();
    }

    /** The orders received so far, by order id. */
    public Map getOrders() {
        // Returns the storage's own records map, not a copy, so changes the caller makes reach the
        // storage.
        return records;
    }

    /** The same orders, typed: each order by its id. */
    @SuppressWarnings("unchecked")
    public Map<Long, OrderInfo> getOrdersById() {
        // The same map under an unchecked cast, so nothing here checks that its values are
        // OrderInfo.
        return (Map) records;
    }

    /**
     * Removes and returns the oldest queued tag set, or null when the queue is empty.
     */
    public Set pollCollected() {
        return (Set) pendingResults.poll();
    }

    @Override
    public void fail(String errorMsg) {
        // Failure is only logged; the subscription id and records stay as they were.
        getLogger().error(".fail requestLiveOrders fail: " + errorMsg);
    }

    @Override
    public void onOrders(OrdersSnapshot snapshot) {
        if (getLogger().isDebug()) {
            getLogger().debug(".onOrders requestLiveOrders OK: " + snapshot);
        }
        // The batch's tag set is queued before publish is called, and the count is taken from the
        // same list.
        final List orderList = snapshot.getOrders();
        collectOrders(orderList);
        final int count = orderList.size();
        if (getLogger().isDebug()) {
            getLogger().debug(".onOrders Received " + count + " orders records");
        }
        publish(snapshot);
    }

    @Override
    public void update(Object o) {
        // A non-null argument must be a Long order id, or the cast throws ClassCastException, and
        // it halts only that order's contract. A null argument runs cancelOrder over every stored
        // order.
        final Long key = (o != null) ? (Long) o : null;
        if (key != null) {
            cancelOrder((OrderInfo) getRecord(key));
        } else if (records != null) {
            for (Iterator iterOrders = records.values().iterator(); iterOrders.hasNext(); ) {
                OrderInfo order = (OrderInfo) iterOrders.next();
                cancelOrder(order);
            }
        }
    }

    @Override
    public void clear() {
        // The static queue is emptied for all instances before the inherited records are cleared.
        pendingResults.clear();
        super.clear();
    }

    @Override
    public String getName() {
        return "OrdersStorage";
    }
}
