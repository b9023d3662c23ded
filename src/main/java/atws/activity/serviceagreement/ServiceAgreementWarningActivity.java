/*
 * Non-root screen that hosts a ServiceAgreementWarningFragment. The fragment gets the launching
 * intent's extras as arguments, and the toolbar navigation button goes back.
 */
package atws.activity.serviceagreement;

import android.view.View;

import atws.activity.base.FragmentHostActivity;

public final class ServiceAgreementWarningActivity extends FragmentHostActivity {

    @Override
    public ServiceAgreementWarningFragment createMainFragment() {
        ServiceAgreementWarningFragment f = new ServiceAgreementWarningFragment();
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public boolean isRootActivity() {
        return false;
    }

    @Override
    public void onNavMenuClick(View view) {
        // Navigation taps go through the plain back handling, not any custom menu action.
        super.onBackPressed();
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625649;
    }
}
