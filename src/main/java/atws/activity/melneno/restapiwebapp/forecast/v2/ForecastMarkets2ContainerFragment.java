/*
 * Places a ForecastMarkets2WebAppFragment under the account chooser and forwards the container's
 * own arguments to it.
 */
package atws.activity.melneno.restapiwebapp.forecast.v2;

import atws.activity.base.ShowFlagsProvider;
import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;
import atws.activity.melneno.restapiwebapp.forecast.v1.ForecastMarketsWebAppFragment;

public final class ForecastMarkets2ContainerFragment extends ContainerForWebAppWithAccountSelector<ForecastMarkets2WebAppFragment> implements ShowFlagsProvider {

    @Override
    public ForecastMarkets2WebAppFragment createChildFragment() {
        ForecastMarkets2WebAppFragment f = new ForecastMarkets2WebAppFragment();
        f.setArguments(getArguments());
        return f;
    }

    @Override
    public String getFragmentName() {
        return "ForecastMarkets2ContainerFragment";
    }

    /**
     * True only when both super and the child report a debug build; a child that has not been
     * created yet gives false.
     */
    @Override
    public boolean isDebugBuild() {
        if (super.isDebugBuild()) {
            ForecastMarketsWebAppFragment wf = childFragment;
            return wf != null && wf.isDebugBuild();
        }
        return false;
    }
}
