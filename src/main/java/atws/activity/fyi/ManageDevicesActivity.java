/*
 * Activity that hosts ManageDevicesFragment with back navigation and no navigation menu. Once the
 * content is created, the toolbar's navigation view, if present, acts as the back button.
 */
package atws.activity.fyi;

import atws.app.R;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.ui.TwsToolbar;

public final class ManageDevicesActivity extends FragmentHostActivity {

    /**
     * Static handler used by the lambda, so the click handling is a back press on the host.
     */
    public static final void onNavigationClick(ManageDevicesActivity host, View v) {
        host.onBackPressed();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        TwsToolbar toolbar = getPrimaryToolbar();
        // No listener is set when there is no toolbar or no navigation view.
        if (toolbar != null) {
            View navigationView = toolbar.getNavigationView();
            if (navigationView != null) {
                ManageDevicesActivity activity = this;
                navigationView.setOnClickListener(v -> onNavigationClick(activity, v));
            }
        }
    }

    @Override
    public boolean showNavigationMenu() {
        return false;
    }

    @Override
    public ManageDevicesFragment createMainFragment() {
        return new ManageDevicesFragment();
    }

    @Override
    public boolean useBackNavigation() {
        return true;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.fyi_activity_header;
    }
}
