package orders;

import account.Account;

import atws.shared.orders.OrderStatus;

import control.ControlRegistry;

import fix.message.FixMessage;

import java.util.List;

/**
 * One order followed by its id: it holds the order's latest status record and tells its listener
 * of each change (subscribe). The first answer of the server is the order as it is now; when none
 * arrives in time the listener hears that the status is pending.
 */
public class OrderSubscription extends OrderInfo implements AppRegistry {
    public final Long subscribedId;
    public OrderListener listener;
    public String requestId;

    public OrderSubscription(Long orderId) {
        super(new FixMessage(OrderStatusRequestBase.TYPE));
        this.subscribedId = orderId;
    }

    /** Asks for the order's status and its changes; the listener hears of each (includeDetails unused). */
    public void subscribe(OrderListener listener, boolean includeDetails, long timeoutMs) {
        this.listener = listener;
        ControlRegistry control = ControlRegistry.getInstance();
        Account account = control.getCurrentAccount();
        FixMessage request = OrderStatusRequestBase.createStatusRequest(account != null ? account.getAccountCode() : null, null,
                subscribedId, OrdersStatusFilter.ALL, null, null, null, null, null, null, null, null, null, null);
        requestId = control.sendMessage(request, new OrdersCommandLight(this, "order" + subscribedId));
        if (requestId != null && control.getDispatcher() != null) {
            control.getDispatcher().startFixTimer(requestId, timeoutMs);
        }
    }

    /** Stops following the order: its listener hears no more and the status request is dropped. */
    public void unsubscribe() {
        listener = null;
        if (requestId != null) {
            ControlRegistry.getInstance().sendDispatcherText(requestId);
            requestId = null;
        }
    }

    @Override
    public void onOrders(OrdersSnapshot snapshot) {
        for (Object o : snapshot.getOrders()) {
            OrderInfo order = new OrderInfo((FixMessage) o);
            if (subscribedId != null && subscribedId.equals(order.getOrderId())) {
                mergeFrom(order);
                if (listener != null) {
                    listener.onOrderUpdate();
                }
            }
        }
    }

    @Override
    public void fail(String reason) {
        if (listener != null) {
            listener.onStatusPending();
        }
    }

    public boolean isActive() {
        return OrderStatus.cancellationAllowed(getStatus());
    }

    public boolean isFilled() {
        return OrderStatus.orderFilled(getStatus());
    }

    /** A done order can't be changed. */
    public boolean isLocked() {
        return OrderStatus.orderDone(getStatus());
    }
}
