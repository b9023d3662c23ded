/*
 * Hosts `OptionExerciseListFragment` as its single fragment. The toolbar title and header depend
 * on whether the account is paper and whether the screen is opened at the root. Opened at the
 * root, it uses the default header and the nav button opens the menu; otherwise it uses a back
 * header and the nav button acts as back.
 */
package atws.activity.exercise;

import atws.app.R;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.ContextProvider;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;
import atws.util.ActivityLogger;
import atws.util.ConfigMenu;

import control.ControlRegistry;

import resources.ResourceStrings;

import java.util.List;

public class OptionExerciseListActivity extends FragmentHostActivity implements ContextProvider, GatedHook, ConfigMenuListener {
    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            // The title is chosen once at creation from the session's account type: paper or live.
            toolbar.setTitleText(ResourceStrings.getString(ControlRegistry.getInstance().getSessionTracker().isPaperAccount()
                    ? R.string.PAPER_TRADING_OPTION_EXERCISE
                    : R.string.LIVE_TRADING_OPTION_EXERCISE));
        }
    }

    @Override
    public OptionExerciseListFragment createMainFragment() {
        return new OptionExerciseListFragment();
    }

    public boolean usesSingleFragment() {
        return true;
    }

    public List getRows() {
        // Assumes the main fragment has been created and is an `OptionExerciseListFragment`;
        // otherwise the cast or the call fails.
        return ((OptionExerciseListFragment) getMainFragment()).getTableAdapter().getRows();
    }

    @Override
    public ActivityLogger getLogger2() {
        return new ActivityLogger(OptionExerciseListActivity.class);
    }

    @Override
    public boolean isEnabled() {
        return isOpenInRoot();
    }

    public ConfigMenu getConfigMenu() {
        // The config menu always uses the paper-trading title, whatever the account type.
        return new ConfigMenu(ResourceStrings.getString(R.string.PAPER_TRADING_OPTION_EXERCISE));
    }

    @Override
    public int getHeaderLayoutRes() {
        if (isOpenInRoot()) {
            return R.layout.activity_default_header_layout;
        } else {
            return R.layout.activity_back_header_layout;
        }
    }

    @Override
    public void onNavMenuClick(View view) {
        // Tied to `isEnabled`, so the nav button matches the header chosen in
        // `getHeaderLayoutRes`.
        if (isEnabled()) {
            super.onNavMenuClick(view);
        } else {
            onBackPressed();
        }
    }
}
