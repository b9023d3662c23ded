package atws.shared.activity.orders;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.orders.OrderStatus;

import control.ControlRegistry;

import orders.Order;
import orders.OrderInfo;
import orders.OrderQueryCallback;
import orders.OrderRulesResponse;
import orders.OrderStatusInfo;

/**
 * Follows one placed order: while running it asks the server for the order (an order query)
 * every PERIOD_MS and keeps the last answer (getStatus). Each answer is a STATUS event to its
 * listener and a data change to the attached screen; a refused query is a FAILED event and the
 * screen's error. Once the order is done (filled, cancelled ...) the asking ends and the listener
 * hears onExpired. Paused (the screen is away) it asks nothing until resumed.
 */
public class RecurringOrderTimer {
    public enum TimerEvent {
        STATUS,
        FAILED
    }

    public interface TimerListener {
        void onEvent(TimerEvent event);

        default void onExpired() {
        }
    }

    static final long PERIOD_MS = 2000L;
    private static final long NO_ORDER = Long.MAX_VALUE;

    private final BaseSubscription m_source;
    private final Long m_orderId;
    private final TimerListener m_listener;
    private final Runnable m_tick = this::query;
    private volatile OrderStatusInfo m_status = OrderStatusInfo.NONE;
    private OrderEntryCallbacks m_callbacks;
    private boolean m_running;
    private boolean m_paused;
    private volatile boolean m_editable = true;

    public RecurringOrderTimer(BaseSubscription source, Long orderId, TimerListener listener) {
        m_source = source;
        m_orderId = orderId;
        m_listener = listener;
    }

    public OrderStatusInfo getStatus() {
        return m_status;
    }

    /** The followed order as the server last described it, with the rules of its contract; null before the first answer. */
    public Order createOrder(OrderRulesResponse rules) {
        OrderInfo info = m_status.getInfo();
        return info != null ? new Order.ActiveOrder(info, rules) : null;
    }

    /** Not editable: the followed order's status reads as read-only (its order type is not asked with the rules). */
    public void setEditable(boolean editable) {
        m_editable = editable;
        m_status = new OrderStatusInfo(m_status.getInfo(), !editable);
    }

    public void setListener(OrderEntryCallbacks callbacks) {
        m_callbacks = callbacks;
    }

    /** Starts asking; now: the first query goes at once, else after a period. */
    public void start(boolean now) {
        if (m_orderId == null || m_orderId == NO_ORDER) {
            return;
        }
        m_running = true;
        m_paused = false;
        BaseTwsPlatform.cancel(m_tick);
        if (now) {
            query();
        } else {
            BaseTwsPlatform.postDelayed(m_tick, PERIOD_MS);
        }
    }

    public void stop() {
        m_running = false;
        BaseTwsPlatform.cancel(m_tick);
    }

    public void pause() {
        m_paused = true;
        BaseTwsPlatform.cancel(m_tick);
    }

    /**
     * The screen is back: it hears the answers again and the asking goes on at once; when the order
     * ended while it was away (the asking stopped), it hears that last answer.
     */
    public void resume(OrderEntryCallbacks callbacks) {
        m_callbacks = callbacks;
        m_paused = false;
        if (m_running) {
            BaseTwsPlatform.cancel(m_tick);
            query();
        } else if (m_status.hasStatus() && m_callbacks != null) {
            m_callbacks.onDataChanged();
        }
    }

    /** The screen is gone: no more data changes go to it. */
    public void detach() {
        m_callbacks = null;
    }

    private void query() {
        if (!m_running || m_paused) {
            return;
        }
        ControlRegistry.getInstance().sendOrderQuery(m_orderId, true, 0L, new OrderQueryCallback() {
            @Override
            public void onOrder(OrderInfo order) {
                BaseTwsPlatform.post(() -> onStatus(order));
            }

            @Override
            public void onError(String error) {
                BaseTwsPlatform.post(() -> onFailed(error));
            }
        });
    }

    private void onStatus(OrderInfo order) {
        m_status = new OrderStatusInfo(order, !m_editable);
        m_listener.onEvent(TimerEvent.STATUS);
        if (m_callbacks != null) {
            m_callbacks.onDataChanged();
        }
        if (OrderStatus.orderDone(order.getStatus())) {
            stop();
            m_listener.onExpired();
        } else if (m_running && !m_paused) {
            BaseTwsPlatform.postDelayed(m_tick, PERIOD_MS);
        }
    }

    private void onFailed(String error) {
        m_source.logger().error(".order " + m_orderId + " status failed: " + error);
        m_listener.onEvent(TimerEvent.FAILED);
        if (m_callbacks != null) {
            m_callbacks.showError(error);
        }
        if (m_running && !m_paused) {
            BaseTwsPlatform.postDelayed(m_tick, PERIOD_MS);
        }
    }
}
