/*
 * Container fragment that hosts the forecast markets web app under the account-selector toolbar.
 * Its callbacks are a PreloadAccountCallback, which preloads web-app state before the inherited
 * show logic refreshes the account toolbars and registers the account listener.
 */
package atws.impact.forecast;

import atws.activity.base.BaseFragmentLogic;
import atws.activity.base.ShowFlagsProvider;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.restapiwebapp.forecast.v1.ForecastMarketsWebAppFragment;
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector;

public final class ImpactForecastContainerFragment extends ImpactContainerForWebAppWithAccountSelector<ForecastMarketsWebAppFragment<?>> implements RootContainerActivity.RootFragmentCallbacks, ShowFlagsProvider {

    @Override
    public ForecastMarketsWebAppFragment<?> createChildFragment() {
        ForecastMarketsWebAppFragment<?> frag = new ForecastMarketsWebAppFragment<>();
        // The child's arguments come from createArguments with both inputs null, not from this
        // container's arguments.
        frag.setArguments(ForecastMarketsWebAppFragment.Companion.createArguments(null, null));
        return frag;
    }

    @Override
    public boolean isDebugBuild() {
        return false;
    }

    @Override
    public String getFragmentName() {
        return "ImpactForecastContainerFragment";
    }

    @Override
    public BaseFragmentLogic createCallbacks() {
        return new PreloadAccountCallback(this, getNavigator());
    }
}
