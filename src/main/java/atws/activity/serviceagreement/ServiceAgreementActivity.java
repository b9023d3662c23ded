/*
 * Non-root screen that hosts a ServiceAgreementFragment. The fragment gets the launching intent's
 * extras as its arguments, and the toolbar navigation button behaves like back.
 */
package atws.activity.serviceagreement;

import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.ui.TwsToolbar;

public final class ServiceAgreementActivity extends FragmentHostActivity {

    @Override
    public ServiceAgreementFragment createMainFragment() {
        ServiceAgreementFragment f = new ServiceAgreementFragment();
        // The extras pass through as they are, so the fragment reads the same keys the caller put
        // on the intent.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public boolean isRootActivity() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625645;
    }

    @Override
    public void onNavMenuClick(View view) {
        super.onBackPressed();
    }

    @Override
    public void setNavDrawable(TwsToolbar.NavDefaultDrawable navDrawable) {
        super.setNavDrawable(navDrawable);
    }

}
