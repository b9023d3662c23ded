/*
 * Legal activity that shows a newly created legal fragment under a shared toolbar with back
 * navigation. No intent extras are passed to the fragment.
 */
package atws.impact.legal;

import atws.app.R;
import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;

public final class ImpactLegalActivity extends RestWebAppToolbarActivity {

    public boolean hasBackNavigation() {
        return true;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.shared_twstoolbar;
    }

    @Override
    public ImpactLegalFragment createMainFragment() {
        return new ImpactLegalFragment();
    }
}
