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
}
