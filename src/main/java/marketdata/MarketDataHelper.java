package marketdata;

import android.app.Activity;

/**
 * Opens the market data screen of the trade launchpad from a screen.
 */
public interface MarketDataHelper {
    void launch(Activity activity);
}
