package orders;

/** Receives the order parameters of an account (see AccountRequest), or an error text. */
public interface AccountParamsCallback {
    void onParams(OrderParamValue params);

    void onError(String error);
}
