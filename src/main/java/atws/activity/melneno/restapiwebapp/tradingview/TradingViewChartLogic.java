/*
 * Lifecycle helper for the TradingView chart fragment. Its setupToolbar is empty, so the chart
 * does no toolbar setup of its own.
 */
package atws.activity.melneno.restapiwebapp.tradingview;

import atws.activity.base.ActivityCallbacks;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.ActivityMask;

public class TradingViewChartLogic extends RestWebAppFragment.RestWebAppFragmentHelper {

    public TradingViewChartLogic(TradingViewChartWebAppFragment fragment, ActivityCallbacks callbacks, ActivityMask _mask) {
        // Qualified super call: the helper is an inner class of RestWebAppFragment, bound here to
        // the given fragment.
        fragment.super(callbacks, _mask);
    }

    public void setupToolbar() {
        // intentionally does nothing
    }

}
