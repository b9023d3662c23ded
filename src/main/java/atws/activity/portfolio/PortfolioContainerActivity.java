/*
 * Hosts a PortfolioContainerFragment as the main fragment and hands it the launching intent's
 * extras as arguments. The extra fragments are that fragment's config items when the main fragment
 * exists, and the superclass list otherwise.
 */
package atws.activity.portfolio;

import atws.util.ActivityLogger;

import java.util.List;

public class PortfolioContainerActivity extends BasePortfolioActivity {

  @Override
  public PortfolioContainerFragment createMainFragment() {
    PortfolioContainerFragment fragment = new PortfolioContainerFragment();
    fragment.setArguments( getIntent().getExtras() );
    return fragment;
  }

  @Override
  public List getExtraFragments() {
    List fragments = super.getExtraFragments();
    PortfolioContainerFragment portfolioFragment = (PortfolioContainerFragment)getMainFragment();
    if ( portfolioFragment != null ) {
      fragments = portfolioFragment.getConfigItems();
    }
    return fragments;
  }

  @Override
  public ActivityLogger getLogger2() {
    return new ActivityLogger( PortfolioContainerActivity.class );
  }
}
