package atws.impact.portfolio;

import atws.activity.portfolio.PortfolioContainerFragment;

/**
 * The impact flavour's portfolio (the page factory's portfolio page in this flavour): the regular
 * container, whose positions page is the impact partitioned portfolio (PortfolioPages). Its
 * activity's header shows its title; it has no subtitle of its own.
 */
public class ImpactPortfolioContainerFragment extends PortfolioContainerFragment {

    public boolean showsNavigationMenu() {
        return true;
    }

    public String getSubtitle() {
        return null;
    }
}
