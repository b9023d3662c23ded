package orders;

/** Receives the order rules asked for (OrderTypeMessage), or the error text instead. */
public interface OrderRulesCallback {
    void onResponse(OrderRulesResponse response);

    void onFailed(String error);
}
