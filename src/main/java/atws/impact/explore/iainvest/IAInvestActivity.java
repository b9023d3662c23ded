/*
 * Toolbar web app activity that always shows its toolbar and hosts an IAInvestFragment, which
 * receives the launching intent's extras as arguments; isEnabled and isImpactApp both report
 * false.
 */
package atws.impact.explore.iainvest;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;

public final class IAInvestActivity extends RestWebAppToolbarActivity {

  public boolean showsToolbar() {
    return true;
  }

  @Override
  public IAInvestFragment createMainFragment() {
    IAInvestFragment iaInvestFragment = new IAInvestFragment();
    iaInvestFragment.setArguments(getIntent().getExtras());
    return iaInvestFragment;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  public boolean isImpactApp() {
    return false;
  }
}
