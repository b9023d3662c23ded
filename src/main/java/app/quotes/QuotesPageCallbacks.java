package app.quotes;

import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;

/**
 * Page lifecycle, loading state and library tab notifications for the quotes screen.
 */
public interface QuotesPageCallbacks {

    void onPageLoaded();

    void onPageClosed();

    void onLoadingChanged(boolean loading);

    void onLibraryTabSelected(WatchlistToCcpStorageMgr.LibraryTab activeTab);

    /** The user's watchlists changed (one was added, renamed or removed): the pages are built again. */
    default void onWatchlistsChanged() {
        onLoadingChanged(false);
    }

    /** The cloud storage answered: the page shows what it holds now. */
    default void onCcpResponse() {
        onPageLoaded();
    }
}
