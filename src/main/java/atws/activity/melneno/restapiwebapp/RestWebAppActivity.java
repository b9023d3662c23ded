/*
 * Hosts a rest web app's main fragment and routes activity events to it. Layout changes, new
 * intents, nav menu clicks, back presses and privacy-toggle refreshes each look up the main
 * fragment as a BaseContainerForWebAppWithAccountSelector. When that container exists the event is
 * forwarded to it; otherwise the base activity handles it. A back press the container does not
 * consume ends in onSetupComplete, which closes the activity.
 */
package atws.activity.melneno.restapiwebapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import atws.activity.base.DefaultStyled;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;

/**
 * Rest WebApp activity.
 */
public abstract class RestWebAppActivity extends FragmentHostActivity implements GatedHook, DefaultStyled {

    @Override
    public void handleConfigurationLayout(Configuration config) {
        // Toolbar sizes are applied before the base class lays out for the new configuration, so
        // that layout already uses them.
        applyToolbarSizes();
        super.handleConfigurationLayout(config);
    }

    public boolean usesToolbar() {
        return true;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    public boolean usesDefaultHeader() {
        return true;
    }

    @Override
    public void onLayoutChanged(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        super.onLayoutChanged(view, l, t, r, b, oldL, oldT, oldR, oldB);
        // The cast assumes the main fragment is either this container type or null; the null check
        // lets the activity run before the fragment is attached.
        @SuppressWarnings("rawtypes")
        BaseContainerForWebAppWithAccountSelector baseContainer = (BaseContainerForWebAppWithAccountSelector) getMainFragment();
        if (baseContainer != null) {
            baseContainer.forwardLayout(view, l, t, r, b, oldL, oldT, oldR, oldB);
        }
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        super.onNewIntentGuarded(intent);
        @SuppressWarnings("rawtypes")
        BaseContainerForWebAppWithAccountSelector baseContainer = (BaseContainerForWebAppWithAccountSelector) getMainFragment();
        if (baseContainer != null) {
            baseContainer.forwardIntent(intent);
        }
    }

    @Override
    public void onSetupComplete() {
        if (isEnabled()) {
            NavMenuHandler.handleExit(this, getNavMenuController());
        } else {
            // isEnabled is final and returns false, so this is the branch taken: the activity
            // reports RESULT_OK with an empty intent and closes.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625647;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNavMenuClick(View v) {
        @SuppressWarnings("rawtypes")
        BaseContainerForWebAppWithAccountSelector baseContainer = (BaseContainerForWebAppWithAccountSelector) getMainFragment();
        if (baseContainer != null) {
            // The container answers in three ways. A null answer means nothing more is done here.
            // False passes the click to the base nav menu handling. True, meaning its web view was
            // closed, turns the click into a back press.
            Boolean webviewWasClosed = baseContainer.onNavMenuClick(v);
            if (webviewWasClosed != null) {
                if (!webviewWasClosed) {
                    super.onNavMenuClick(v);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            super.onNavMenuClick(v);
        }
    }

    public boolean isAdjustResize() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onBackPressed() {
        BaseContainerForWebAppWithAccountSelector baseContainer = (BaseContainerForWebAppWithAccountSelector) getMainFragment();
        if (baseContainer == null) {
            super.onBackPressed();
        } else if (!baseContainer.handleBackPressed()) {
            onSetupComplete();
        }
    }

    @Override
    public void updatePrivacyTogglesOnResume() {
        @SuppressWarnings("rawtypes")
        BaseContainerForWebAppWithAccountSelector baseContainer = (BaseContainerForWebAppWithAccountSelector) getMainFragment();
        if (baseContainer != null) {
            // The privacy toggles follow the container's privacy mode state rather than the
            // activity's own resume logic.
            updatePrivacyToggles(baseContainer.getPrivacyModeState());
        } else {
            super.updatePrivacyTogglesOnResume();
        }
    }

    public boolean isPopupStyle() {
        return false;
    }

}
