/*
 * Hosts the impact watchlist: createMainFragment builds an ImpactQuotesFragment with the intent
 * extras, and every resume copies that fragment's title into the toolbar. The navigation button
 * opens the menu only when the activity was opened at the root; otherwise it acts as back.
 */
package atws.impact.quotes;

import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.app.R;

public class ImpactQuotesActivity extends FragmentHostActivity {
    public boolean hasRefreshButton() {
        return false;
    }

    @Override
    public ImpactQuotesFragment createMainFragment() {
        ImpactQuotesFragment frag = new ImpactQuotesFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    public boolean showNavigationMenu() {
        return true;
    }

    public boolean showBottomNavigation() {
        return true;
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // The cast relies on the main fragment being the ImpactQuotesFragment made in
        // createMainFragment. refreshToolbar follows so the new title is drawn.
        setTitle(((ImpactQuotesFragment) getMainFragment()).getTitle());
        refreshToolbar();
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    public boolean canShowNavMenu() {
        return isOpenInRoot();
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.ui_toolbar_launchpad_impact;
    }

    @Override
    public void onNavMenuClick(View view) {
        if (canShowNavMenu()) {
            super.onNavMenuClick(view);
        } else {
            onBackPressed();
        }
    }
}
