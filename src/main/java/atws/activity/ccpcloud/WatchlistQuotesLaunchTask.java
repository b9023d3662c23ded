/*
 * Deferred action that opens quotes for a scanner definition once an activity is ready, but only
 * when the subscription's screen was opened from configuration. In any other mode nothing is
 * launched. Either way the task marks itself done.
 */
package atws.activity.ccpcloud;

import atws.app.R;
import resources.ResourceStrings;

import scannerdata.ScannerDefinition;

import android.app.Activity;
import android.content.Intent;

import atws.activity.base.BaseActivity;
import atws.activity.quotes.QuotesFromScannerActivity;
import atws.shared.activity.base.ActionHelper;
import atws.shared.util.RequestCodes;

/**
 * Opens quotes for the given scanner when the screen was opened from configuration.
 */
public class WatchlistQuotesLaunchTask extends ActionHelper.ActivityState {

    private final WatchlistLibraryWebAppSubscription subscription;
    private final ScannerDefinition params;

    public WatchlistQuotesLaunchTask(WatchlistLibraryWebAppSubscription subscription, ScannerDefinition params) {
        // The qualified super call makes the subscription the enclosing instance of this
        // ActionHelper.ActivityState.
        subscription.super();
        this.subscription = subscription;
        this.params = params;
    }

    @Override public void onActivityReady(Activity baseActivity) {
        launchQuotes((BaseActivity) baseActivity);
    }


    public void launchQuotes(BaseActivity activity) {
        if (WatchlistLibraryWebAppSubscription.getScreenOpenMode(subscription) == WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_CONFIGURATION) {
            final Intent intent = QuotesFromScannerActivity.createIntent(activity, params, true);
            if (intent != null) {
                activity.startActivityForResult(intent, RequestCodes.QUOTES_LAUNCH);
            } else {
                subscription.showMessage(ResourceStrings.getString(R.string.SCANNER_INSURANCE_ERROR), false);
            }
        }
        markDone();
    }
}
