package lorvavia;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.BaseActivity;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.ui.TwsToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity of the second-factor (IB Key) flows: it shows one host fragment, built by
 * createHostFragment, in its fragment container and hands Back to it first.
 */
public abstract class BaseLorvaViaActivity<F extends LorvaViaHostFragment> extends BaseActivity implements ConfigMenuListener {

    /**
     * What Back does once the host fragment and the activity are done with it.
     */
    public interface BackHandler {
        /**
         * @param closeTask true closes every activity of the task, false only this one.
         */
        void handleBack(boolean closeTask);
    }

    private final BackHandler backHandler = closeTask -> {
        if (closeTask) {
            finishAffinity();
        } else {
            finish();
        }
    };

    /**
     * The host fragment of this screen, with its arguments.
     */
    public abstract F createHostFragment();

    /**
     * A host fragment for a (re)show; subclasses that keep their own arguments use updateArguments.
     */
    public F buildHostFragment(boolean updateArguments) {
        return createHostFragment();
    }

    @SuppressWarnings("unchecked")
    public F getHostFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof LorvaViaHostFragment ? (F) fragment : null;
    }

    /**
     * Puts a host fragment in the container: a new one when rebuild is true or none is there yet.
     */
    public void showHostFragment(FragmentManager fm, boolean rebuild) {
        if (rebuild || fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().replace(R.id.fragment_container, buildHostFragment(rebuild)).commitNow();
        }
        onHostReady();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        lockOrientation();
        setContentView(R.layout.lorvavia_host_activity);
        // After recreation the fragment manager has restored the host fragment already.
        if (savedInstanceState == null) {
            showHostFragment(getSupportFragmentManager(), false);
        }
    }

    @Override
    public boolean isAllowedToCreate(boolean impactInvalidation) {
        boolean allowed = super.isAllowedToCreate(impactInvalidation);
        if (!allowed) {
            onStartBlocked();
        }
        return allowed;
    }

    /**
     * Called when the start was refused (the app was not started the regular way).
     */
    public void onStartBlocked() {
    }

    /**
     * Called once the host fragment is in place.
     */
    public void onHostReady() {
    }

    public void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * True for the screens that run inside the authenticator itself rather than the trading session.
     */
    public boolean isLorvaViaMode() {
        return false;
    }

    public boolean hasPageTitle() {
        return true;
    }

    /**
     * Shows or hides the toolbar's back button over the current step.
     */
    public void setOverlayVisible(boolean visible) {
        TwsToolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBackButtonVisible(visible);
        }
    }

    public BackHandler getBackHandler() {
        return backHandler;
    }

    @Override
    public void onBackPressed() {
        F host = getHostFragment();
        // The host's controller may take Back for its own steps (a pin prompt, an inner page).
        if (host != null && host.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    public void handleStartupModeByLogin(AppStartupParamsMgr.StartupMode startupMode) {
        startupMode.proceedInMode(this);
    }

    public List getPageConfigs() {
        return new ArrayList();
    }
}
