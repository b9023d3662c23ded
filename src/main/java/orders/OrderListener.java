package orders;

import java.util.Map;

/**
 * Receives what happens to orders: the completed OrdersRequest (a cancel) or an error text
 * instead; and for a followed order (OrderSubscription) its perm id, fills, changes, and a status
 * still pending. A listener implements the part it follows.
 */
public interface OrderListener {

    default void onResult(OrdersRequest req) {
    }

    default void onError(String error) {
    }

    default void onPermIdReceived(String orderPermId) {
    }

    default void onFillUpdate(Map priceRx, Long size, Long cumQty, String avgFillPrice, String lastFillPrice) {
    }

    default void onOrderUpdate() {
    }

    default void onStatusPending() {
    }
}
