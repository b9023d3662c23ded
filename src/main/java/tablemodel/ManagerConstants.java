package tablemodel;

/**
 * Values the orders pages hand their order managers (app.orders.table.OrdersModel).
 */
public final class ManagerConstants {
    /** No sort column of the page's own: the manager keeps its orders in their own order (OrdersModel's default). */
    public static final int DEFAULT_INDEX = -1;

    private ManagerConstants() {
    }
}
