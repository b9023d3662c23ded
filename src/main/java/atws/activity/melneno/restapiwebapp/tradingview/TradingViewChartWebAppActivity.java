/*
 * Activity whose main fragment is a new TradingViewChartWebAppFragment with no arguments.
 */
package atws.activity.melneno.restapiwebapp.tradingview;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;

public class TradingViewChartWebAppActivity extends RestWebAppToolbarActivity {
    @Override
    public TradingViewChartWebAppFragment createMainFragment() {
        return new TradingViewChartWebAppFragment();
    }
}
