package orders;

/** Receives the orders a subscription to orders delivers (snapshots and updates), or a failure. */
public interface AppRegistry {
    void onOrders(OrdersSnapshot snapshot);

    void fail(String reason);
}
