/*
 * Activity that hosts a HomepageFragment as its main fragment and passes intent extras to it as
 * arguments, both when the fragment is created and when a new intent arrives. The fragment calls
 * back through ToolbarUpdater to set the title, the custom icon view and the navigation drawable,
 * and the activity draws these on its primary toolbar. Whether the activity was opened in root
 * decides two things: whether the config menu is enabled, and whether the navigation button is
 * forced to back.
 */
package atws.activity.homepage;

import atws.app.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.ToolbarUpdater;
import atws.activity.melneno.WebDrivenActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;

import java.util.List;

/**
 * Hosts the homepage fragment.
 */
public class HomepageActivity extends WebDrivenActivity implements ConfigMenuListener, ToolbarUpdater {

    @Override
    public HomepageFragment createMainFragment() {
        HomepageFragment fragment = new HomepageFragment();
        // Extras of the launching intent become the fragment's arguments, so the fragment and its
        // subscription see the same data that onNewIntentGuarded later replaces.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean showsHeaderTitle() {
        return false;
    }

    /**
     * Handles a new intent delivered to this activity: passes its extras
     * to the homepage fragment and refreshes the fragment's subscription.
     *
     * @param intent new intent
     */
    @Override
    public void onNewIntentGuarded(@SuppressWarnings("ParameterHidesMemberVariable") Intent intent) {
        super.onNewIntentGuarded(intent);
        HomepageFragment fragment = (HomepageFragment) getMainFragment();
        if (fragment != null) {
            // The arguments are replaced with the new extras, or null, before the subscription
            // reloads, so the reload works from the latest intent rather than the one the fragment
            // was created with.
            Bundle b = intent != null ? intent.getExtras() : null;
            fragment.setArguments(b);
            fragment.refreshSubscription();
            getLogger().log("onNewIntentGuarded:" + (b != null ? b.keySet() : "null"));
        }
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // Title and icon are read from the fragment again on each resume, because the fragment's
        // getTitle result depends on the configure-menu state.
        setToolbarTitle(((HomepageFragment) getMainFragment()).getTitle(), ((HomepageFragment) getMainFragment()).getToolbarIconResId());

    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public List getConfigMenuItems() {
        return ((HomepageFragment) getMainFragment()).getConfigMenuItems();
    }

    @Override
    public boolean isEnabled() {
        return isOpenInRoot();
    }

    @Override
    public void setToolbarTitle(String text, int layoutId) {
        TwsToolbar primaryToolbar = getPrimaryToolbar();
        if (primaryToolbar != null) {
            // A layout id of 0 means no custom view: the toolbar keeps whatever custom view it
            // already has, and only the title text changes.
            if (layoutId != 0) {
                View view = getLayoutInflater().inflate(layoutId, null);
                primaryToolbar.setCustomView(view);
            }
            primaryToolbar.setTitleText(text);
        }
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.header_fragment_homepage;
    }

    @Override
    public void setNavDrawable(TwsToolbar.NavDefaultDrawable drawable) {
        // When the activity was not opened in root, the requested drawable is ignored and a back
        // arrow is shown instead.
        getPrimaryToolbar().setNavigationType(!isOpenInRoot() ? TwsToolbar.NavDefaultDrawable.BACK : drawable);
    }

}
