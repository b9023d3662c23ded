package ccpcloud;

import java.util.List;

/**
 * A watchlist whose rows the client follows in the cloud storage: changes made elsewhere come back
 * to it while it is subscribed.
 */
public interface WatchlistSubscription {
    String getId();

    /** The rows of the watchlist as stored (conid@exchange of each contract). */
    List getRows();
}
