package app.orders.table;

import app.contract.ConidExchange;

import java.util.List;

import managers.ManagerHolder;

/**
 * The orders of an account (of one contract when a conid is given) as an orders page: its manager
 * subscribes them while the page is shown or started, and keeps them until reset.
 */
public class OrdersModel extends AbstractOrdersPage {
    public final ConidExchange conid;
    public final List columns;
    public final int sortColumn;
    public final ManagerHolder manager;

    public OrdersModel(ConidExchange conid, List columns) {
        this(conid, columns, -1);
    }

    public OrdersModel(ConidExchange conid, List columns, int sortColumn) {
        this.conid = conid;
        this.columns = columns;
        this.sortColumn = sortColumn;
        manager = new ManagerHolder(this, conid);
    }

    @Override
    public Object getManager() {
        return manager;
    }

    public Object getHolder() {
        return manager;
    }

    public List getColumns() {
        return columns;
    }

    public int getSortColumn() {
        return sortColumn;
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
