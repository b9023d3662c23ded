package managers;

import account.Account;

import app.contract.ConidExchange;
import app.orders.table.BasePage;

import atws.shared.orders.OrderStatus;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import orders.OrderInfo;
import orders.OrdersSnapshot;
import orders.OrdersStatusFilter;
import orders.OrdersStorage;
import orders.OrdersStorageListener;

import utils.ContractPredicate;

/**
 * Keeps the orders of an orders page: while running, it subscribes the live orders of the
 * selected account (of one contract when the page has one) and hands the page the orders that
 * pass its filters: the record filter (each order message is asked once; an order stays once
 * accepted) and, unless completed ones are shown, only orders that are neither done nor cancelled.
 */
public class ManagerHolder implements OrdersStorageListener {
    private final BasePage m_page;
    private final ConidExchange m_conid;
    private final Set<Long> m_accepted = new HashSet<>();
    private OrdersStorage m_storage;
    private Account m_account;
    private OrdersStatusFilter m_statusFilter = OrdersStatusFilter.WORKING;
    private ContractPredicate m_recordFilter;
    private boolean m_showCompleted = true;
    private boolean m_running;

    public ManagerHolder(BasePage page, ConidExchange conid) {
        m_page = page;
        m_conid = conid;
    }

    public boolean isRunning() {
        return m_running;
    }

    /** Subscribes the orders of the selected account, or of the session's account when none is. */
    public void start() {
        Account account = m_account != null ? m_account : ControlRegistry.getInstance().getCurrentAccount();
        if (m_running || account == null) {
            return;
        }
        m_storage = ControlRegistry.getInstance().createOrdersStorage(null);
        m_storage.subscribeLiveOrders(account, m_conid, m_statusFilter, null, null, null, this, m_page.getModelName(), null, null, null);
        m_running = true;
    }

    public void stop() {
        if (m_running) {
            m_running = false;
            m_storage.unsubscribeLiveOrders(m_page.getModelName());
        }
    }

    /** Another account restarts a running subscription for it; null keeps the session's account. */
    public void selectAccount(Account account) {
        boolean restart = m_running && account != null && account != m_account;
        m_account = account;
        if (restart) {
            stop();
            clear();
            start();
        }
    }

    public Account getAccount() {
        return m_account;
    }

    public void clear() {
        m_accepted.clear();
        if (m_storage != null) {
            m_storage.clear();
        }
        m_page.clearRows();
    }

    /** The storage of the subscribed orders (null before the first start). */
    public OrdersStorage getOrdersManager() {
        return m_storage;
    }

    public void setShowCompleted(boolean showCompleted) {
        m_showCompleted = showCompleted;
    }

    public void setRecordFilter(ContractPredicate recordFilter) {
        m_recordFilter = recordFilter;
    }

    /** Which orders the server sends; takes effect at the next start. */
    public void setStatusFilter(OrdersStatusFilter statusFilter) {
        m_statusFilter = statusFilter;
    }

    @Override
    public void onOrdersUpdated(OrdersStorage storage, OrdersSnapshot snapshot) {
        if (storage != m_storage) {
            return;
        }
        if (m_recordFilter != null) {
            for (FixMessage message : snapshot.getOrders()) {
                if (m_recordFilter.accept(message)) {
                    m_accepted.add((Long) FieldDefs.ORDER_ID.read(message));
                }
            }
        }
        List<OrderInfo> orders = new ArrayList<>();
        for (Object item : storage.getOrders().values()) {
            OrderInfo order = (OrderInfo) item;
            if ((m_recordFilter == null || m_accepted.contains(order.getId()))
                    && (m_showCompleted || !OrderStatus.doneOrCancelled(order.getStatus()))) {
                orders.add(order);
            }
        }
        m_page.setEntities(orders);
    }
}
