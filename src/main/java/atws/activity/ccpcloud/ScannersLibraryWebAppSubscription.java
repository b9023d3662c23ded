/*
 * Subscription behind the scanner web app. It builds the web-app payload in SCANNERS mode for its
 * library tab and launches quotes for a scanner through ScannersQuotesLaunchTask. It keeps a
 * navigation-pending flag that the fragment sets from activity results and reads on resume.
 * Finishing goes to the fragment's nav-menu exit when that fragment is in nav-menu mode.
 */
package atws.activity.ccpcloud;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

import scannerdata.ScannerDefinition;

import melneno.WebAppPayload;

/**
 * Scanner's subscription class
 */
public class ScannersLibraryWebAppSubscription extends WatchlistLibraryWebAppSubscription {

    /**
     * Set by the fragment from activity results, read on its resume, and cleared by onReset.
     */
    public boolean navPending;

    public ScannersLibraryWebAppSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public WebAppPayload createWebAppBridge() {
        return new WatchlistWebAppPayload(libraryTab, WebAppMode.SCANNERS);
    }

    @Override public void onFinishGuarded(BaseActivity activity) {
        ActivityCallbacks callbacks = getCallbacks();
        // Only a ScannersLibraryWebAppFragment callback is handled; for any other callback the
        // method returns without calling the base finish.
        if (callbacks instanceof ScannersLibraryWebAppFragment) {
            ScannersLibraryWebAppFragment scannerFrag = (ScannersLibraryWebAppFragment) callbacks;
            if (!scannerFrag.isEnabled()) {
                super.onFinishGuarded(activity);
            } else {
                scannerFrag.onFinishWebApp();
            }
        }
    }

    @Override public void onReset() {
        // A reset forces a reload and drops any pending navigation before the base reset runs.
        needsReload = true;
        navPending = false;
        super.onReset();
    }

    @Override public ActionHelper.ActivityState createLaunchTask(ScannerDefinition params) {
        return new ScannersQuotesLaunchTask(this, params);
    }

    @Override public void onSaveRequest(String requestID, String accountId, boolean isReadOnly, String requestId) {
        // The save goes through only while the session tracker reports a login; otherwise nothing
        // is saved. accountId is not passed on.
        boolean isLoggedIn = control.ControlRegistry.getInstance().getSessionTracker().isLoggedIn();
        if (isLoggedIn) {
            saveRequest(requestID, isReadOnly, requestId);
        }
    }

    @Override public String getLogName() {
        return "ScannersLibraryWebAppSubscription";
    }

    public void setNavPending(boolean flag) {
        this.navPending = flag;
    }

    public boolean isNavPending() {
        return navPending;
    }
}
