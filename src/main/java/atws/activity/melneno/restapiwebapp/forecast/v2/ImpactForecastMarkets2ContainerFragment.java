/*
 * Impact-flavoured container for the same forecast child fragment; it forwards its arguments to
 * the child and swaps in an account-preloading lifecycle helper.
 */
package atws.activity.melneno.restapiwebapp.forecast.v2;

import atws.activity.base.BaseFragmentLogic;
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector;

public final class ImpactForecastMarkets2ContainerFragment extends ImpactContainerForWebAppWithAccountSelector<ForecastMarkets2WebAppFragment> {

    @Override
    public ForecastMarkets2WebAppFragment createChildFragment() {
        ForecastMarkets2WebAppFragment f = new ForecastMarkets2WebAppFragment();
        f.setArguments(getArguments());
        return f;
    }

    @Override
    public String getFragmentName() {
        return "ImpactForecastMarkets2ContainerFragment";
    }

    @Override
    public BaseFragmentLogic createLifecycleHelper() {
        return new ImpactContainerForWebAppWithAccountSelector.PreloadAccountCallback(this, getNavigator());
    }
}
