package app.orders.table;

import account.Account;

import atws.shared.ui.table.TableHost;

import app.contract.ConidExchange;

import control.ControlRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import managers.ManagerHolder;

import orders.OrderColumnIds;

import rows.TableRow;

import utils.Logger;

/**
 * The orders of an account (of one contract when a conid is given) as an orders page: its manager
 * subscribes them while the page is shown or started, and keeps them until reset.
 */
public class OrdersModel extends AbstractOrdersPage {
    /**
     * Order types that some pages (the chart's, the post-trade screen's) add to getOrderTypes; the
     * first commit names none beyond the page's own list, and nothing reads the list's elements.
     */
    public static final List EXTRA_ORDER_TYPES = Collections.emptyList();
    /**
     * The order status columns that a contract's orders section appends to its own columns (as the
     * live orders page appends them): mode, error code and message, time in force, quantity, conid.
     */
    public static final List EXTRA_COLUMNS = Collections.unmodifiableList(Arrays.asList(OrderColumnIds.MODE,
            OrderColumnIds.ERROR_CODE, OrderColumnIds.ERROR_MSG, OrderColumnIds.TIF, OrderColumnIds.QTY, OrderColumnIds.CONID));
    /** EXTRA_COLUMNS under the name the legacy contract details screen uses. */
    public static final List EXTENDED_COLUMNS = EXTRA_COLUMNS;
    public ConidExchange conid;
    public final List columns;
    public final int sortColumn;
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = -1;
    private int sortOrder = SORT_ASCENDING;
    public ManagerHolder manager;
    public TableHost tableHost;

    public OrdersModel(ConidExchange conid, List columns) {
        this(conid, columns, -1);
    }

    public OrdersModel(ConidExchange conid, List columns, int sortColumn) {
        this.conid = conid;
        this.columns = columns;
        this.sortColumn = sortColumn;
        manager = createManager(conid, columns, sortColumn);
    }

    /** Makes the manager that keeps the page's orders; pages override this (or createAdapter, its other name). */
    public ManagerHolder createManager(ConidExchange conid, List columns, int sortColumn) {
        return createAdapter(conid, columns, sortColumn);
    }

    /** The table's settings of done orders (filled, cancelled): the user's choice. */
    public orders.LiveOrderStatusFilterFlagType getTableSettings() {
        return orders.LiveOrderStatusFilterFlagType.defaultType();
    }

    public ManagerHolder createAdapter(ConidExchange conid, List columns, int sortColumn) {
        return new ManagerHolder(this, conid);
    }

    @Override
    public Object getManager() {
        return manager;
    }

    public Object getHolder() {
        return manager;
    }

    /** The manager under the names other callers give it: the orders logic, the filter holder. */
    public Object getLogic() {
        return manager;
    }

    public Object getFilterHolder() {
        return manager;
    }

    public ManagerHolder getFilter() {
        return manager;
    }

    /** The page's title; pages override either name. */
    @Override
    public String getTitle() {
        return getHeader();
    }

    public String getHeader() {
        return super.getTitle();
    }

    /** The page's name; pages override either name. */
    @Override
    public String getModelName() {
        return getTableName();
    }

    public String getTableName() {
        return super.getModelName();
    }

    /** The prefix of the page's keys (contract details pages use "cd"); none by default. */
    public String getKeyPrefix() {
        return "";
    }

    public String getPrefix() {
        return getKeyPrefix();
    }

    /** The order rows shown. */
    public List getOrders() {
        return getRows();
    }

    public void addExtraListener(Runnable listener) {
        addListener(listener);
    }

    public void removeExtraListener(Runnable listener) {
        removeListener(listener);
    }

    /** An error of the orders' subscription; pages that show errors override this. */
    public void showError(String errorMsg) {
        Logger.error("OrdersModel " + getModelName() + ": " + errorMsg);
    }

    public List getColumns() {
        return columns;
    }

    /** Where the page's table lives now (the chart screen's activity once the chart takes the page over). */
    public void setTableHost(TableHost host) {
        this.tableHost = host;
    }

    /** The page shows the orders of another contract (null: all): a new manager asks them, at once when the page runs. */
    public void setConid(ConidExchange newConid) {
        boolean running = isRunning();
        Account account = manager.getAccount();
        stop();
        conid = newConid;
        manager = createManager(newConid, columns, sortColumn);
        manager.selectAccount(account);
        if (running) {
            start();
        }
    }

    /** The contract whose orders the page shows (null for all): a cancel of the page's orders names it. */
    public ConidExchange getGroupKey() {
        return conid;
    }

    /** The account group (all accounts, a master, an allocation) whose orders the page shows; null for one account. */
    public Account getAccountGroup() {
        Account account = manager.getAccount() != null ? manager.getAccount() : ControlRegistry.getInstance().getCurrentAccount();
        return account != null && account.isAggregated() ? account : null;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    /** The order of the sort column: SORT_ASCENDING (the start) or SORT_DESCENDING. */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** The rows shown, extra rows (summary, notices) included. */
    public List getRowList() {
        return getRows();
    }

    /**
     * The row at index (a notice that opens or closes itself) now shows more, or less: the page
     * shows its rows again.
     */
    public void insertRowAt(int index) {
        notifyChanged();
    }

    public void removeRowAt(int index) {
        notifyChanged();
    }

    @Override
    protected void addExtraRows(List<TableRow> rows) {
        manager.populate(rows, manager.isSorted());
    }

    @Override
    protected void removeExtraRows(List<TableRow> rows) {
        manager.removeExtraRows(rows);
    }

    public boolean isRunning() {
        return manager.isRunning();
    }

    public void start() {
        manager.start();
    }

    public void stop() {
        manager.stop();
    }

    public boolean isSubscribed() {
        return isRunning();
    }

    public void startSubscription() {
        start();
    }

    public void stopSubscription() {
        stop();
    }

    /** The page is done with: its subscription stops and its orders are dropped. */
    public void release() {
        reset();
    }

    @Override
    public void onShown() {
        super.onShown();
        start();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        stop();
    }

    @Override
    public void reset() {
        stop();
        super.reset();
    }
}
