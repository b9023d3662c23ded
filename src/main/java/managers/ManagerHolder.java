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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import orderlogic.OrdersLogic;
import orderrows.BaseOrderRow;

import orders.LiveOrderStatusFilterFlagType;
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
 * accepted) and, unless completed ones are shown, only orders that are neither done nor cancelled;
 * a filterable manager also keeps only the orders of its filter key (an account). The live orders
 * page builds it with its columns and sort, and with what its subscription asks of the server
 * (status flags, broker orders only, at most so many orders); populate and removeExtraRows let it
 * add rows that stand for no order (a summary, a notice) to the page's rows and take them out again.
 */
public class ManagerHolder implements OrdersStorageListener, OrdersLogic {
    private final BasePage m_page;
    private final ConidExchange m_conid;
    private final Set<Long> m_accepted = new HashSet<>();
    private OrdersStorage m_storage;
    private Account m_account;
    private OrdersStatusFilter m_statusFilter = OrdersStatusFilter.WORKING;
    private ContractPredicate m_recordFilter;
    private boolean m_showCompleted = true;
    private boolean m_running;
    private final BasePage m_rowsPage;
    private List m_allColumns;
    private List m_previewColumns;
    private final int m_defaultSortColumn;
    private int m_sortColumn;
    private int m_sortOrder;
    private final boolean m_sorted;
    private LiveOrderStatusFilterFlagType m_statusFlags;
    private final Boolean m_brokerOnly;
    private final Integer m_maxCount;
    private String m_filterKey;
    private boolean m_received;

    public ManagerHolder(BasePage page, ConidExchange conid) {
        this(page, page, conid, null, null, -1, -1, 0, false, null, null, null);
    }

    /**
     * @param page the page whose name the subscription carries
     * @param rowsPage the page handed the orders (its rows)
     * @param allColumns the page's columns; columnIds those shown in the row's preview
     * @param defaultSortColumn the sort column the page starts with; sortColumn, sortOrder the present sort
     * @param sorted the rows come in their sort order (handed to populate)
     * @param statusFlags, brokerOnly, maxCount what the live orders subscription asks (null: the server's default)
     */
    public ManagerHolder(BasePage page, BasePage rowsPage, ConidExchange conid, List allColumns, List columnIds,
                         int defaultSortColumn, int sortColumn, int sortOrder, boolean sorted,
                         LiveOrderStatusFilterFlagType statusFlags, Boolean brokerOnly, Integer maxCount) {
        m_page = page;
        m_rowsPage = rowsPage;
        m_conid = conid;
        m_allColumns = allColumns;
        m_previewColumns = columnIds;
        m_defaultSortColumn = defaultSortColumn;
        m_sortColumn = sortColumn;
        m_sortOrder = sortOrder;
        m_sorted = sorted;
        m_statusFlags = statusFlags;
        m_brokerOnly = brokerOnly;
        m_maxCount = maxCount;
    }

    /** The orders the user selected in the page's table. */
    public Selection getSelection() {
        return new Selection(m_rowsPage);
    }

    /** The selected rows of a page: their keys. */
    public static class Selection {
        private final BasePage m_rowsPage;

        public Selection(BasePage rowsPage) {
            m_rowsPage = rowsPage;
        }

        public Set<String> getSelectedKeys() {
            Set<String> keys = new HashSet<>();
            if (m_rowsPage != null) {
                for (rows.TableRow row : m_rowsPage.getRows()) {
                    if (row.isSelected()) {
                        keys.add(row.getKey());
                    }
                }
            }
            return keys;
        }
    }

    /**
     * Adds the rows that stand for no order (a summary, a notice) to the rows built from the orders;
     * a row handed more than once (the live rows are the order rows themselves) is kept once.
     */
    public void populate(List rows, boolean sorted) {
        List distinct = new ArrayList(new LinkedHashSet(rows));
        rows.clear();
        rows.addAll(distinct);
    }

    /** Takes out of the rows those that populate added. */
    public void removeExtraRows(List rows) {
    }

    /** Whether the filter key narrows the orders. */
    public boolean isFilterable() {
        return true;
    }

    public boolean isSorted() {
        return m_sorted;
    }

    public List getAllColumns() {
        return m_allColumns;
    }

    @Override
    public void setAllColumns(List columns) {
        m_allColumns = columns;
    }

    public List getPreviewColumns() {
        return m_previewColumns;
    }

    @Override
    public void setPreviewColumns(List columns) {
        m_previewColumns = columns;
    }

    public int getDefaultSortColumn() {
        return m_defaultSortColumn;
    }

    public int getSortColumn() {
        return m_sortColumn;
    }

    public int getSortOrder() {
        return m_sortOrder;
    }

    public void setSort(int sortColumn, int sortOrder) {
        m_sortColumn = sortColumn;
        m_sortOrder = sortOrder;
    }

    @Override
    public void setFilterKey(String key) {
        m_filterKey = key;
    }

    public String getFilterKey() {
        return m_filterKey;
    }

    @Override
    public OrdersStatusFilter getStatusFilter() {
        return m_statusFilter;
    }

    /** The storage under the name the orders page asks it by. */
    public OrdersStorage getOrderStore() {
        return m_storage;
    }

    @Override
    public int indexOf(long orderId) {
        int index = 0;
        for (Object row : m_rowsPage.getRows()) {
            if (row instanceof BaseOrderRow && ((BaseOrderRow) row).getOrder() != null
                    && Long.valueOf(orderId).equals(((BaseOrderRow) row).getOrder().getId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public boolean canCancelAll() {
        for (Object row : m_rowsPage.getRows()) {
            if (row instanceof BaseOrderRow && ((BaseOrderRow) row).getOrder() != null
                    && OrderStatus.isCancellable(((BaseOrderRow) row).getOrder().getStatus())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refresh() {
        if (m_storage != null) {
            showOrders(m_storage);
        }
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
        m_received = false;
        m_storage = ControlRegistry.getInstance().createOrdersStorage(null);
        LiveOrderStatusFilterFlagType statusFlags = m_statusFlags == null && m_persistent ? LiveOrderStatusFilterFlagType.defaultType() : m_statusFlags;
        m_storage.subscribeLiveOrders(account, m_conid, m_statusFilter, null, null, null, this, m_page.getModelName(),
                statusFlags, m_brokerOnly, m_maxCount);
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
        m_rowsPage.clearRows();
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

    /** True once the server sent the orders of the running subscription (none may be there). */
    public boolean hasReceivedData() {
        return m_received;
    }

    /** Which done orders (filled, cancelled) the live orders subscription asks besides the working ones. */
    public LiveOrderStatusFilterFlagType liveOrderStatusFilter() {
        return m_statusFlags;
    }

    /** Takes effect at the next start (the page resubscribes). */
    @Override
    public void setLiveOrderStatusFilter(LiveOrderStatusFilterFlagType statusFlags) {
        m_statusFlags = statusFlags;
    }

    private boolean m_persistent = true;

    /**
     * A persistent filter follows the user's saved choice of done orders (filled, cancelled) when it
     * was given none; one that is not persistent (a screen's own) asks only for what it was given.
     * Takes effect at the next start.
     */
    public void setPersistent(boolean persistent) {
        m_persistent = persistent;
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
        m_received = true;
        if (m_recordFilter != null) {
            for (FixMessage message : snapshot.getOrders()) {
                if (m_recordFilter.accept(message)) {
                    m_accepted.add((Long) FieldDefs.ORDER_ID.read(message));
                }
            }
        }
        showOrders(storage);
    }

    private void showOrders(OrdersStorage storage) {
        String filterKey = isFilterable() ? m_filterKey : null;
        List<OrderInfo> orders = new ArrayList<>();
        for (Object item : storage.getOrders().values()) {
            OrderInfo order = (OrderInfo) item;
            if ((m_recordFilter == null || m_accepted.contains(order.getId()))
                    && (m_showCompleted || !OrderStatus.doneOrCancelled(order.getStatus()))
                    && (filterKey == null || filterKey.equals(order.getAccount()))) {
                orders.add(order);
            }
        }
        m_rowsPage.setEntities(orders);
    }
}
