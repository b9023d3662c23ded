/*
 * Hosts the carbon offsets screen with a fixed header title and passes the launching intent's
 * extras to the container fragment as its arguments, which is where the container and its web app
 * child read their context.
 */
package atws.impact.carbonoffsets;

import app.webapp.accountselector.AccountSelectorWebAppActivity;

public final class CarbonOffsetsWebAppActivity extends AccountSelectorWebAppActivity {
    @Override
    public String getHeaderTitle() {
        return "Carbon Offsets";
    }

    @Override
    public CarbonOffsetsContainerFragment createMainFragment() {
        CarbonOffsetsContainerFragment frag = new CarbonOffsetsContainerFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }
}
