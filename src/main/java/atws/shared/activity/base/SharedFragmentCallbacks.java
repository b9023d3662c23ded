package atws.shared.activity.base;

import marketdata.MarketDataMessage;

/**
 * What a quotes page answers to the market data availability notices of its rows: it collects them,
 * shows them in its dialog (MarketDataAvailability.createDialog), and closes or locks that dialog.
 */
public interface SharedFragmentCallbacks {
    /** A notice (its code and message) about the market data of a row the page shows. */
    void onMarketDataMessage(String messageCode, MarketDataMessage marketDataMessage);

    /** The text the availability dialog shows now. */
    String getDialogText();

    /** Closes the availability dialog and forgets its notices. */
    void dismissDialog();

    /** While locked, new notices are not collected. */
    void setAvailabilityLocked(boolean locked);

    /** The page's subscription. */
    BaseSubscription getQuotesSubscription();
}
