package trading;

/** Receives the trading status the server reports (StatusMessage), or an error text. */
public interface StatusCallback {
    void onStatus(String status);

    void onError(String error);
}
