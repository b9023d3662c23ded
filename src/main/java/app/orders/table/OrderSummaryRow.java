package app.orders.table;

/**
 * The summary row at the end of an orders list; it holds no order of its own.
 */
public class OrderSummaryRow extends OrderRow {

    @Override
    public boolean isSummary() {
        return true;
    }

    @Override
    public String getKey() {
        return "summary";
    }
}
