package oca;

import java.util.ArrayList;
import java.util.List;

import atws.activity.orders.oca.OneCancelsAnotherGroupType;

/**
 * The one-cancels-another group being put together on the device: its first (group) order, the
 * orders added to it and what a fill does to the others. The group screen edits a working copy;
 * applyChanges makes it the group, clear starts over.
 */
public final class OrderManager {
    private static final OrderManager INSTANCE = new OrderManager();

    private ChildOrder m_groupOrder;
    private final List<ChildOrder> m_childOrders = new ArrayList<>();
    private final List<ChildOrder> m_editedOrders = new ArrayList<>();
    private OneCancelsAnotherGroupType m_groupType = OneCancelsAnotherGroupType.CancelOnFillWBlock;
    private OneCancelsAnotherGroupType m_editedGroupType = OneCancelsAnotherGroupType.CancelOnFillWBlock;

    public static OrderManager getInstance() {
        return INSTANCE;
    }

    public static OrderManager instance() {
        return INSTANCE;
    }

    public synchronized ChildOrder groupOrder() {
        return m_groupOrder;
    }

    /** The orders of the group as edited (the group order first when there is one). */
    public synchronized List<ChildOrder> childOrders() {
        return new ArrayList<>(m_editedOrders);
    }

    public synchronized OneCancelsAnotherGroupType groupType() {
        return m_editedGroupType;
    }

    public synchronized void setGroupType(OneCancelsAnotherGroupType groupType) {
        m_editedGroupType = groupType;
    }

    public synchronized ChildOrder findChildOrder(String localOrderId) {
        for (ChildOrder order : m_editedOrders) {
            if (order.localOrderId().equals(localOrderId)) {
                return order;
            }
        }
        return null;
    }

    /** Takes an order out of the edited group; false when it isn't there. */
    public synchronized boolean discardChildOrder(String localOrderId) {
        ChildOrder order = findChildOrder(localOrderId);
        return order != null && m_editedOrders.remove(order);
    }

    public synchronized void applyChanges() {
        m_childOrders.clear();
        m_childOrders.addAll(m_editedOrders);
        m_groupType = m_editedGroupType;
        m_groupOrder = m_childOrders.isEmpty() ? null : m_childOrders.get(0);
    }

    public synchronized void clear() {
        m_groupOrder = null;
        m_childOrders.clear();
        m_editedOrders.clear();
        m_groupType = OneCancelsAnotherGroupType.CancelOnFillWBlock;
        m_editedGroupType = m_groupType;
    }
}
