/*
 * Adds or removes a symbol on the cloud-stored watchlist, then acts in whichever activity
 * ActionHelper supplies. On success, a scheduled activity state reloads the current watchlist
 * subscription's pages and opens the watchlist, either through the nav menu at the root or as a
 * new activity. On failure, a scheduled state shows a message on a scanner-results host fragment.
 * The failure state always calls complete; the success state calls it only when it gets an
 * activity.
 */
package app.quotes;

import android.app.Activity;
import android.content.Intent;

import app.attrs.SubscriptionManager;

import atws.activity.base.BaseActivity;
import atws.activity.base.CollapseController;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.quotes.QuotesFromScannerFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;

import utils.ResultCallback;

/**
 * Subscription which is used for Watchlist page.
 * One of its responsibilities is to add/remove quotes to/from watchlist.
 */
public class QuotesWatchlistSubscription extends QuotesSearchSubscription {

    public QuotesWatchlistSubscription(BaseSubscription.SubscriptionKey key, String subscriptionName) {
        super(key, subscriptionName);
    }

    /** Add/Remove symbol to watchlist. */
    public void addToWatchlist(String symbol, String secType, boolean addFlag, boolean openNewRootFragment) {
        // The callback keeps this subscription so the failure path can reach its host fragment
        // later.
        final WatchlistCallback cb = new WatchlistCallback(this, openNewRootFragment);
        WatchlistToCcpStorageMgr.updateWatchlist(symbol, secType, addFlag, cb);
    }


    /**
     * Passes the storage result to the UI. Both outcomes are deferred through ActionHelper
     * activity states rather than handled on the calling thread.
     */
    public class WatchlistCallback implements ResultCallback {

        private final QuotesWatchlistSubscription m_subscription;
        private final boolean m_openInRoot;

        public WatchlistCallback(QuotesWatchlistSubscription subscription, boolean openInRoot) {
            m_subscription = subscription;
            m_openInRoot = openInRoot;
        }

        @Override public void onFail(final String symbol) {
            // The symbol reported by the failure is what the scanner fragment displays.
            final ScannerFragmentCallback cb = new ScannerFragmentCallback(this, symbol);
            cb.schedule();
        }

        @Override public void onDone(Object sender) {
            final ActivityOpenCallback ac = new ActivityOpenCallback(this);
            ac.schedule();
        }
        
        public class ActivityOpenCallback extends ActionHelper.ActivityState {

            private final WatchlistCallback m_cb;
            public ActivityOpenCallback(WatchlistCallback cb) {
                m_cb = cb;
            }

            @Override public void onActivity(Activity activity) {
                BaseActivity ba = (BaseActivity) activity;
                openActivity(ba);
            }

            public void openActivity(BaseActivity ba) {
                // With a null activity nothing is opened and the state is not completed.
                if (ba != null) {
                    QuotesSubscription watchlistSubscription = SubscriptionManager.getCurrentWatchlistSubscription();
                    if (watchlistSubscription != null) {
                        // The current watchlist subscription's pages are reloaded before
                        // navigating; this is skipped if there is no current subscription.
                        watchlistSubscription.reloadPagesWith(false);
                    }

                    Intent wi = CollapseController.watchlistIntent(ba);
                    // With openInRoot, the intent is marked open_in_root and sent through the nav
                    // menu handler; otherwise it is started directly.
                    if (m_cb.m_openInRoot) {
                        wi.putExtra("open_in_root", true);
                        NavMenuHandler.openNavIntent(ba, wi);
                    } else {
                        ba.startActivity(wi);
                    }
                    complete();
                }
            }
        }
        
        public class ScannerFragmentCallback extends ActionHelper.ActivityState {

            private final WatchlistCallback m_cb;
            private final String m_symbol;
            public ScannerFragmentCallback(WatchlistCallback cb, String symbol) {
                m_cb = cb;
                m_symbol = symbol;
            }

            @Override
            public void onActivity(Activity activity) {
                BaseActivity ba = (BaseActivity) activity;
                showScannedQuote(ba);
            }

            public void showScannedQuote(BaseActivity ba) {
                // Only a QuotesFromScannerFragment host shows the message, with false as the
                // second argument. Other hosts show nothing, but the state completes either way.
                if (m_cb.m_subscription.getHostFragment() instanceof QuotesFromScannerFragment) {
                    QuotesFromScannerFragment scannerFragment = (QuotesFromScannerFragment) m_cb.m_subscription.getHostFragment();
                    scannerFragment.showMessage(m_symbol, false);
                }
                complete();
            }
        }
    }
}
