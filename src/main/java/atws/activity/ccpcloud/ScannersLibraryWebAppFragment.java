/*
 * Scanner variant of the watchlist library web-app fragment. It creates a scanner subscription and
 * stores a navigation-pending flag on it from activity results. On resume, a pending flag triggers
 * a navigation notification before the base resume runs; then any native header parameters are
 * sent to the web app under "native_header". In nav-menu mode, nav clicks and finishing go through
 * the subscription and the nav menu.
 */
package atws.activity.ccpcloud;

import atws.app.R;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.RequestCodes;

import org.json.JSONException;
import org.json.JSONObject;

import resources.ResourceStrings;

import utils.Logger;

/**
 * Fragment which manages ScannersLibraryWebDrivenApp
 */
public class ScannersLibraryWebAppFragment extends WatchlistLibraryWebAppFragment<ScannersLibraryWebAppSubscription> {

    @Override public ScannersLibraryWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey key) {
        return new ScannersLibraryWebAppSubscription(key);
    }

    @Override
    public Boolean onNavMenuClick(View navView) {
        // In nav-menu mode the subscription gets the first chance at the click. If it handles it,
        // false is returned and the base handler is skipped.
        if(isEnabled() && ((ScannersLibraryWebAppSubscription) getOrCreateSubscription()).handleNavMenuClick()) {
            return false;
        }
        return super.onNavMenuClick(navView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from quotes with anything but RESULT_OK, or cancelling the scanner search,
        // marks navigation as pending; onResumeGuarded checks that flag.
        if (requestCode == RequestCodes.QUOTES_LAUNCH) {
            setNavPending(resultCode != Activity.RESULT_OK);
        } else if (requestCode == RequestCodes.SCANNER_NAV) {
            setNavPending(resultCode == Activity.RESULT_CANCELED);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setNavPending(boolean flag) {
        ((ScannersLibraryWebAppSubscription) getSubscription()).setNavPending(flag);
    }

    @Override public String getLogName() {
        return "ScannersLibraryWebAppFragment";
    }

    @Override public void onResumeGuarded() {
        ScannersLibraryWebAppSubscription subscription = (ScannersLibraryWebAppSubscription) getSubscription();
        // Runs before super.onResumeGuarded, so the notification goes out ahead of the base resume
        // work.
        if (subscription.isNavPending()) {
            subscription.notifyNavigation(false);
        }
        super.onResumeGuarded();

        JSONObject params = subscription.getNativeHeaderParams();
        // With no header parameters nothing is sent; a JSON failure is only logged and resume
        // continues.
        if (params != null) {
            try {
                subscription.sendToWebApp(params, "native_header");
            } catch (JSONException e) {
                Logger.err("ScannersLibraryWebAppFragment.onResumeGuarded JSON error: " + e.getMessage());
            }
        }
    }


    @Override public String getDefaultTitle() {
        return ResourceStrings.getString(R.string.SCANNERS);
    }

    /**
     * Called from the subscription's onFinishGuarded when nav-menu mode is on. It exits through
     * the activity's nav menu controller instead of a plain finish.
     */
    public void onFinishWebApp() {
        BaseActivity activity = getBaseActivity2();
        if (activity != null) {
            NavMenuHandler.handleExit(activity, activity.getNavMenuController());
        } else {
            Logger.err("NewsFragment.onFinishWebApp can't send back press due activity is null");
        }
    }
}
