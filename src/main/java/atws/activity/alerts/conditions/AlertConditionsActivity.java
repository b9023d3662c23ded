/*
 * Hosts the alert-conditions fragment in a coordinator layout under a collapsing toolbar, as a
 * non-root screen without the navigation drawer. The intent's extras go unchanged to the
 * fragment's factory, and a reactivate flag in them switches the title before the base class
 * builds the content.
 */
package atws.activity.alerts.conditions;

import atws.app.R;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.activity.base.FragmentHostActivity;

public final class AlertConditionsActivity extends FragmentHostActivity {

    @Override
    public boolean isRootActivity() {
        return false;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        // The extra defaults to false when absent, so only an explicit reactivation changes the
        // title.
        if (getIntent().getBooleanExtra("AlertConditionsFragment.isReactivate", false)) {
            setTitle(R.string.KM_REACTIVATE);
        }
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public AlertConditionsFragment createMainFragment() {
        return AlertConditionsFragment.Companion.newInstance(getIntent().getExtras());
    }

    @Override
    public boolean usesFragmentContainer() {
        return true;
    }

    @Override
    public boolean hasRootLayout() {
        return true;
    }

    @Override
    public boolean showsNavigationDrawer() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.activity_with_collapsing_toolbar;
    }

    @Override
    public void onNavMenuClick(View navigationView) {
        onBackPressed();
    }

    @Override
    public boolean isAdjustResize() {
        return true;
    }

}
