package orders;

/**
 * Receives the completed OrdersRequest, or an error text instead.
 */
public interface OrderListener {

    void onResult(OrdersRequest req);

    void onError(String error);
}
