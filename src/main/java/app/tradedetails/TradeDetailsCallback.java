package app.tradedetails;

import tradedata.TradeData;

/** The answer to a trade details request: the trade, or the server's error text. */
public interface TradeDetailsCallback {
    void onLoaded(TradeData tradeDetails);

    void onError(String msg);
}
