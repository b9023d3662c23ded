package marketdata;

/** Receives the market data of a MarketDataCommand. */
public interface MarketDataCallback {
    void onFail(String error);

    /** What the data is for (1: the account's records). */
    int type();

    void onData(MarketDataMessage message);
}
