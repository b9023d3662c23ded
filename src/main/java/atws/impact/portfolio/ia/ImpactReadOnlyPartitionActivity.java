/*
 * Hosts the impact read-only partition screen: createMainFragment builds an
 * ImpactReadOnlyPartitionFragment that receives the launching intent's extras as its arguments,
 * and the header uses the impact toolbar layout with title and accounts.
 */
package atws.impact.portfolio.ia;

import atws.activity.partitions.ReadOnlyPartitionActivity;
import atws.activity.partitions.ReadOnlyPartitionFragment;
import atws.app.R;

public class ImpactReadOnlyPartitionActivity extends ReadOnlyPartitionActivity {

    @Override
    public ReadOnlyPartitionFragment createMainFragment() {
        ReadOnlyPartitionFragment frag = new ImpactReadOnlyPartitionFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    @Override
    public String getPartitionTitle() {
        return "";
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.impact_toolbar_with_title_accounts;
    }
}
