package orders;

/** Told when a live orders storage has taken in a snapshot of orders from the server. */
public interface OrdersStorageListener {
    void onOrdersUpdated(OrdersStorage storage, OrdersSnapshot snapshot);
}
