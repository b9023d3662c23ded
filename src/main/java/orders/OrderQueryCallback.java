package orders;

/** Receives the order an OrderQueryMessage asked for, or an error text. */
public interface OrderQueryCallback {
    void onOrder(OrderInfo order);

    void onError(String error);
}
