package watchlist;

import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;

/**
 * The quotes subscription as its pages see it: the rows it subscribes and how it hears of the
 * cloud storage.
 */
public interface QuotesPageSource extends QuotesSource {
    void setActiveFlag(boolean active);

    WatchlistToCcpStorageMgr.IWatchlistFromCcpListener getCcpWatchlistListener();
}
