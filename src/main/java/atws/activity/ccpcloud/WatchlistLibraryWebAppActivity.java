/*
 * Hosts the watchlist library web app and acts as its ToolbarUpdater, so the fragment calls back
 * here to add, clear and title custom views on every toolbar the activity owns. newIntent builds
 * the launch intent whose extras become the fragment's arguments. A later intent flagged as
 * quotes-page-modified refreshes the fragment. Each resume drops the keep-screen-on window flag,
 * and finishing always reports RESULT_OK to the caller.
 */
package atws.activity.ccpcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.View;
import android.view.WindowManager;

import atws.activity.base.ToolbarUpdater;
import atws.activity.melneno.WebDrivenActivity;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.ui.TwsToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity hosts WatchlistLibraryWebApp
 */
public class WatchlistLibraryWebAppActivity<F extends WatchlistLibraryWebAppFragment> extends WebDrivenActivity implements ToolbarUpdater {

    /**
     * Tab and mode are optional; a null one is left out of the extras. The mode is stored by its
     * code name, which the fragment maps back with ScreenOpenMode.byCodeName. The feature-intro
     * skip flag is always set.
     */
    public static Intent newIntent(Context ctx, WatchlistLibraryWebAppSubscription.ScreenOpenMode screenOpenMode, WatchlistToCcpStorageMgr.LibraryTab tab) {
        Intent intent = new Intent(ctx, WatchlistLibraryWebAppActivity.class);
        intent.putExtra("atws.skip_check.feature.intro", true);
        if (tab != null) {
            intent.putExtra("atws.activity.ccp_cloud.watchlist.tab", tab);
        }
        if (screenOpenMode != null) {
            intent.putExtra("atws.activity.newslistactivity.mode", screenOpenMode.codeName());
        }
        return intent;
    }

    @Override
    public void reset() {
        // Removes the custom views that addToolbarViews added to every toolbar.
        for (TwsToolbar toolbar : (List<TwsToolbar>) getToolbars()) {
            toolbar.clearCustomViews();
        }
    }

    @Override
    public List addToolbarViews(int layoutId, int layoutWidth, int layoutHeight, int marginLeft, int marginRight, int gravity, String tag) {
        List<View> views = new ArrayList<>();
        for (TwsToolbar toolbar : (List<TwsToolbar>) getToolbars()) {
            View view = getLayoutInflater().inflate(layoutId, toolbar, false);
            view.setTag(tag);
            toolbar.addCustomView(view, layoutWidth, layoutHeight, marginLeft, marginRight, gravity);
            views.add(view);
        }
        return views;
    }

    @Override
    public void setNavDrawable(TwsToolbar.NavDefaultDrawable navDefaultDrawable) {
    }

    @Override
    public void setToolbarTitle(String title, int layoutId) {
        // The same title goes to every toolbar; layoutId is not used.
        for (TwsToolbar toolbar : (List<TwsToolbar>) getToolbars()) {
            toolbar.setTitleText(title);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public WatchlistLibraryWebAppFragment createMainFragment() {
        WatchlistLibraryWebAppFragment watchlistLibraryWebAppFragment = new WatchlistLibraryWebAppFragment<>();
        watchlistLibraryWebAppFragment.setArguments(getIntent().getExtras());
        return watchlistLibraryWebAppFragment;
    }

    /**
     * Refreshes the main fragment when the quotes page content was modified.
     *
     * @param intent
     */
    @Override
    public void onNewIntentGuarded(Intent intent) {
        super.onNewIntentGuarded(intent);
        BaseBundle bundleExtra = null;
        if (intent != null) {
            bundleExtra = intent.getExtras();
        }

        if (bundleExtra != null) {
            if (bundleExtra.containsKey("atws.form.quotes.quotesPageContentModified")) {
                WatchlistLibraryWebAppFragment fragment = (WatchlistLibraryWebAppFragment) getMainFragment();
                fragment.refreshAndNotify();
            }
        }
    }

    public void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onResumeLogic() {
        // The flag is cleared after the base resume logic, so this window does not keep the screen
        // on while resumed, even if the flag was set before.
        super.onResumeLogic();
        clearKeepScreenOn();
    }

    @Override
    public void finish() {
        // Set before super.finish, so the caller receives RESULT_OK however the screen is closed.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

}
