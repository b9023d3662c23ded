/*
 * Hosts the carbon-offset receipt screen. The activity supplies a header layout and sets the
 * toolbar title. It makes the toolbar's navigation view close the screen, and passes its launch
 * extras to the receipt fragment it creates as main content. It also opts out of orientation
 * changes and the navigation drawer.
 */
package atws.activity.carbonoffsets;

import atws.app.R;
import resources.ResourceStrings;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.ui.TwsToolbar;

public final class ImpactCarbonTransactionReceiptActivity extends FragmentHostActivity {

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.activity_web_account_maintenance_header;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        TwsToolbar primaryToolbar = getPrimaryToolbar();
        View toolbarNavigation = null;
        // Both the toolbar and its navigation view may be absent, so each is null-checked before
        // the click listener is set. Tapping it finishes this activity rather than opening a menu.
        if (primaryToolbar != null) {
            toolbarNavigation = primaryToolbar.getNavigationView();
            if (toolbarNavigation != null) {
                toolbarNavigation.setOnClickListener(view -> ImpactCarbonTransactionReceiptActivity.this.finish());
            }
        }
        final TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.setTitleText(ResourceStrings.getString(R.string.CCPCLOUD_CARBON_OFFSETS_RECEIPT));
        }
    }

    public boolean hasFragmentContent() {
        return true;
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public ImpactCarbonTransactionReceiptFragment createMainFragment() {
        ImpactCarbonTransactionReceiptFragment impactWebAppFragment = new ImpactCarbonTransactionReceiptFragment();
        // The fragment gets the launching intent's extras as its arguments, so whatever the caller
        // put in the intent is what the fragment reads.
        impactWebAppFragment.setArguments(getIntent().getExtras());
        return impactWebAppFragment;
    }

    public boolean supportsOrientationChange() {
        return false;
    }

    @Override
    public boolean supportsNavigationDrawer() {
        return false;
    }

}
