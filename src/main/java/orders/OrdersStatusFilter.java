package orders;

/**
 * Which orders an order subscription asks for, by status (STATUS_FILTER): all of them (also the
 * done ones), only the working ones, or none (an unsubscribe, which sends no filter).
 */
public final class OrdersStatusFilter {
    public static final OrdersStatusFilter ALL = new OrdersStatusFilter("all");
    public static final OrdersStatusFilter WORKING = new OrdersStatusFilter("working");
    public static final OrdersStatusFilter NONE = new OrdersStatusFilter(null);

    public final String value;

    private OrdersStatusFilter(String value) {
        this.value = value;
    }

    /** The filter of a list that shows the orders still working. */
    public static OrdersStatusFilter buildSpecificFilter() {
        return WORKING;
    }

    public static boolean showAll(OrdersStatusFilter filter) {
        return filter == ALL;
    }

    public boolean shouldSend() {
        return value != null;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
