package chain;

import control.Record;

/**
 * The view of one page (one expiry) of an option chain, as its model sees it: the model tells it
 * when its rows changed, when the page is shown or hidden, and when rows in sight need their quotes
 * (the table asks through scheduleScrollCheck after a scroll).
 */
public interface ChainListener {
    void onHidden();

    void onVisibilityChanged(boolean visible);

    void onDataChanged();

    void markRowsPending();

    void startScrollListening();

    void stopScrollListening();

    void scheduleScrollCheck();

    void refresh();

    void notifyDataSetChanged();

    void updateSnapshotText(Record record);

    /** The page's view has had its first layout (its lists have their sizes): the table may fill them. */
    void onLayoutReady();
}
