package orders;

import atws.shared.orders.OrderStatus;

/**
 * The last status of a followed order (RecurringOrderTimer): the server's record of the order, or
 * none before the first answer.
 */
public class OrderStatusInfo {
    public static final OrderStatusInfo NONE = new OrderStatusInfo(null);

    private final OrderInfo m_info;
    private final boolean m_readOnly;

    public OrderStatusInfo(OrderInfo info) {
        this(info, false);
    }

    /** readOnly: the ticket made the order not editable, whatever its status. */
    public OrderStatusInfo(OrderInfo info, boolean readOnly) {
        m_info = info;
        m_readOnly = readOnly;
    }

    public OrderInfo getInfo() {
        return m_info;
    }

    public boolean hasStatus() {
        return m_info != null && m_info.getStatus() != null;
    }

    /** The order can't be changed any more: made so, done (filled, cancelled ...) or not tradable. */
    public boolean isReadOnly() {
        return m_readOnly || m_info == null || !m_info.isTradable() || OrderStatus.orderDone(m_info.getStatus());
    }

    public String getOrderType() {
        return m_info != null ? m_info.getOrderTypeKey() : null;
    }
}
