/*
 * A quotes screen that hosts one BaseRegularQuotesFragment and forwards its data queries
 * (subscription, data source, page manager, rows, title) to it by casting getMainFragment().
 * createMainFragment picks the fragment, and each subclass also returns a
 * BaseRegularQuotesFragment, so the casts hold for them as well. isEnabled is true only in the
 * root container, and it drives both the toolbar back arrow and the nav button. Controller
 * attachment and pending work both wait on the fragment's import dialog, and activity results are
 * filtered before they reach the fragment.
 */
package atws.activity.quotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.ActivityLogicBase;
import atws.activity.base.BaseActivity;
import atws.activity.base.CollapseController;
import atws.activity.base.ContextProvider;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.activity.base.NavMenuActivityHelper;
import atws.activity.quotes.simplified.SimplifiedWatchlistFragment;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.util.BaseUIUtil;
import atws.util.ActivityLogger;

import control.AppType;
import control.ControlRegistry;

import java.util.List;

import utils.Logger;

import watchlist.QuotesDataSource;
import watchlist.QuotesPageManager;
import watchlist.QuotesProvider;
import app.quotes.QuotesSubscription;

public class QuotesActivity extends FragmentHostActivity implements ContextProvider, QuotesProvider, GatedHook, ConfigMenuListener {

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // The container type is set before super.onCreateContent runs, so it is already in place
        // when the base class creates the content.
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(savedInstanceState);
        // Back navigation is enabled only when the screen is not open in the root container.
        BaseUIUtil.setBackNavigation(getPrimaryToolbar(), !isEnabled());
    }

    @Override
    public BaseRegularQuotesFragment createMainFragment() {
        // The classic QuotesFragment is used only when the simplified watchlist is off and the app
        // is not GLOBAL_TRADER. If either condition fails, the simplified fragment is used
        // instead.
        BaseRegularQuotesFragment fr = !SimplifiedWatchlistFragment.isSimplifiedWatchlistEnabled() && AppType.currentApp() != AppType.GLOBAL_TRADER
                ? new QuotesFragment()
                : SimplifiedWatchlistFragment.createFragment();
        fr.setArguments(getIntent().getExtras());
        return fr;
    }

    /**
     * Search goes to the fragment's handleActivityEvent, which SimpleQuotesFragment implements by
     * starting the search screen for a result.
     */
    @Override
    public void launchSearchScreen() {
        ((BaseRegularQuotesFragment) getMainFragment()).handleActivityEvent(this);
    }

    @Override
    public QuotesSubscription getSubscription() {
        return (QuotesSubscription) ((BaseRegularQuotesFragment) getMainFragment()).getSubscription();
    }

    @Override
    public void attachController(ActivityLogicBase activityController) {
        Logger.trace("onNoPaperAccountDisclaimerDialogNeeded()");
        // While the fragment shows its import dialog, the controller is not attached; otherwise
        // attachment goes ahead. The helper built in createController makes the same check.
        if (((BaseRegularQuotesFragment) getMainFragment()).displayImportDialogIfNeeded()) {
        } else {
            super.attachController(activityController);
        }
    }

    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    public boolean showsConnectionStatus() {
        return true;
    }

    @Override
    public QuotesDataSource getQuotesDataSource() {
        return ((BaseRegularQuotesFragment) getMainFragment()).getQuotesDataSource();
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        setTitle(((BaseRegularQuotesFragment) getMainFragment()).getTitle());
    }

    @Override
    public ActivityLogicBase createController(ActivityLogicBase.ActivityHost activityHost) {
        return new NavMenuActivityHelper(activityHost) {
            // Pending work is skipped whenever the fragment reports that it displayed the import
            // dialog, matching attachController.
            @Override
            public boolean shouldSkipPending() {
                return ((BaseRegularQuotesFragment) QuotesActivity.this.getMainFragment()).displayImportDialogIfNeeded();
            }
        };
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    public List getRows() {
        return ((BaseRegularQuotesFragment) getMainFragment()).getRows();
    }

    @Override
    public boolean isEnabled() {
        return isOpenInRoot();
    }

    /**
     * Each call builds a new logger instance.
     */
    @Override
    public ActivityLogger getLogger2() {
        return new ActivityLogger(QuotesActivity.class);
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625682;
    }

    @Override
    public void onNavMenuClick(View view) {
        // In the root container the button opens the navigation menu; anywhere else it acts as
        // back.
        if (isEnabled()) {
            super.onNavMenuClick(view);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        if (ControlRegistry.isInteractiveLogin()) {
            Logger.info("QuotesActivity.onActivityResult() requestCode=" + requestCode + "; resultCode=" + resultCode + "; data=" + data);
        }
        // request codes with upper 16 bits set belong to fragment-issued requests
        boolean isResultFromBaseActivity = requestCode >> 16 == 0;
        // A result reaches the fragment only when data is non-null, the result is RESULT_OK, no
        // stack collapse is pending and requestCode >> 16 is 0. For example, 5 gives 0 and passes,
        // while 0x10005 gives 1 and is skipped. The super hook runs in every case.
        if (data != null && resultCode == Activity.RESULT_OK && isResultFromBaseActivity && !CollapseController.getInstance().isCollapsePending()) {
            ((BaseRegularQuotesFragment) getMainFragment()).onActivityResultPending(requestCode, resultCode, data);
        }
        super.onActivityResultHook(requestCode, resultCode, data);
    }

    @Override
    public QuotesPageManager getPageManager() {
        return ((BaseRegularQuotesFragment) getMainFragment()).getPageManager();
    }
}
