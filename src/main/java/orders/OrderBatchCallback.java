package orders;

/** Receives the answer to an OrderBatchMessage: the result of the batch, or an error text. */
public interface OrderBatchCallback {
    void onResult(OrderSubmitResult result);

    void onError(String error);
}
