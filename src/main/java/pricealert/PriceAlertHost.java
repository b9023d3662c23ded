package pricealert;

/**
 * A screen that creates a price alert of its contract (from the chart's price or the alert menu).
 */
public interface PriceAlertHost {
    /** A price alert from startPrice, for qty, ending at endTime. */
    void createPriceAlert(String startPrice, String qty, long endTime);

    /** The screen's contract record (the alert watches its price). */
    control.Record getRecord();

    /** The screen that opens the alert editor. */
    android.app.Activity getActivity3();
}
