/*
 * Receives an order snapshot, later updates, status events with an error, and completion.
 */
package orders;

public interface MarketDataListener {
    void onSnapshot(OrderRecord result);

    void onDone();

    void onUpdate(OrderSubmitResult orderSubmitResult);

    void onEvent(String statusMsg, OrderSubmitError error);
}
