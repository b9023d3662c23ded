/*
 * Hosts the portfolio container fragment, passing the launching intent's extras as its arguments,
 * and updates the header from the fragment's title and subtitle on resume. The navigation menu
 * shows only when the activity is enabled and both the base class and the fragment want it.
 */
package atws.impact.portfolio;

import atws.activity.portfolio.BasePortfolioActivity;
import atws.util.ActivityDescriptor;
import atws.util.ActivityLogger;

public class ImpactPortfolioContainerActivity extends BasePortfolioActivity {
    @Override
    public int getHeaderLayoutRes() {
        return 2131624807;
    }

    @Override
    public ActivityLogger getLogger2() {
        return new ActivityLogger(ImpactPortfolioContainerActivity.class);
    }

    @Override
    public ActivityDescriptor getDescriptor() {
        return new ActivityDescriptor(ImpactPortfolioContainerActivity.class);
    }

    @Override
    public ImpactPortfolioContainerFragment createMainFragment() {
        ImpactPortfolioContainerFragment portfolioContainerFragment = new ImpactPortfolioContainerFragment();
        portfolioContainerFragment.setArguments(getIntent().getExtras());
        return portfolioContainerFragment;
    }

    @Override
    public boolean showsNavigationMenu() {
        if (!isEnabled())
            return false;
        // Casts the main fragment without a null check, so it must already exist when this is
        // asked.
        return super.showsNavigationMenu() && ((ImpactPortfolioContainerFragment) getMainFragment()).showsNavigationMenu();
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        // Runs after the base resume logic, so the header reflects the fragment's current title
        // and subtitle.
        updateHeader(((ImpactPortfolioContainerFragment) getMainFragment()).getTitle(), ((ImpactPortfolioContainerFragment) getMainFragment()).getSubtitle());
    }
}
