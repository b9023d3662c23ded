/*
 * Hosts ImpactTransactionHistoryFragment in an edge-to-edge, non-rotating, impact-styled activity
 * without bottom navigation. The launching intent's extras become the fragment's arguments. After
 * the base content is created, each toolbar gets a click listener that acts as back, plus a title
 * from the transaction history mode named in the "atws.activity.transactionhistory.mode" extra.
 */
package atws.impact.transactionhistory;

import resources.ResourceStrings;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.FragmentHostActivity;
import atws.shared.transactionhistory.TransactionHistoryMode;
import atws.shared.ui.TwsToolbar;

import java.util.List;

public class ImpactTransactionHistoryActivity extends FragmentHostActivity {
    @Override
    public int getContentLayoutId() {
        return 2131624801;
    }

    public boolean showsBottomNavigation() {
        return false;
    }

    public boolean supportsEdgeToEdge() {
        return true;
    }

    public boolean allowsRotation() {
        return false;
    }

    public boolean useImpactStyle() {
        return true;
    }

    @Override
    public ImpactTransactionHistoryFragment createMainFragment() {
        ImpactTransactionHistoryFragment impactTransactionHistoryFragment = new ImpactTransactionHistoryFragment();
        // These extras include the mode extra that onCreateContent reads again for the toolbar
        // title.
        impactTransactionHistoryFragment.setArguments(getIntent().getExtras());
        return impactTransactionHistoryFragment;
    }

    private void onNavigationClicked(View view) {
        // The toolbar's navigation icon behaves like the system back button.
        onBackPressed();
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        // Runs after the base content exists, and every toolbar is given the same listener and
        // title.
        for (TwsToolbar twsToolbar : (List<TwsToolbar>) getToolbars()) {
            twsToolbar.getNavigationView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ImpactTransactionHistoryActivity.this.onNavigationClicked(view);
                }
            });
            Bundle extras = getIntent().getExtras();
            // With no extras, null is passed to safeGetModeByName, and the title string resource
            // comes from whichever mode it returns.
            twsToolbar.setTitleText(ResourceStrings.getString(TransactionHistoryMode.safeGetModeByName(extras != null ? extras.getString("atws.activity.transactionhistory.mode") : null).getTitleStringRes()));
        }
    }
}
