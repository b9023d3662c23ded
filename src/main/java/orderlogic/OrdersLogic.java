package orderlogic;

import java.util.List;

import orders.LiveOrderStatusFilterFlagType;
import orders.OrdersStatusFilter;

/**
 * What the orders page asks of the logic that keeps its orders (managers.ManagerHolder): where an
 * order's row is, whether any order may still be cancelled, the page's columns, the filter by key
 * (an account) and by status, and showing the kept orders again.
 */
public interface OrdersLogic {
    /** The index of the order's row in the page; -1 when the page doesn't show it. */
    int indexOf(long orderId);

    /** True when one of the page's orders may still be cancelled. */
    boolean canCancelAll();

    void setAllColumns(List columns);

    void setPreviewColumns(List columns);

    /** Shows only the orders of the key (an account id); null shows all. */
    void setFilterKey(String key);

    OrdersStatusFilter getStatusFilter();

    void setStatusFilter(OrdersStatusFilter statusFilter);

    /** Which done orders (filled, cancelled) the live orders subscription asks; the page resubscribes after. */
    void setLiveOrderStatusFilter(LiveOrderStatusFilterFlagType statusFlags);

    /** Hands the page the kept orders again, through the filters as they are now. */
    void refresh();
}
