package app.navigation;

import android.content.Context;
import android.content.Intent;

import atws.shared.options.OptionsUtils;

public interface OptionsIntentFactory {
  /**
   * intentCode selects what to build; the four string params follow it in order.
   */
  Intent createOptionsIntent(Context ctx, int intentCode, String param, String param2, String param3, String param4);
  Intent createComboIntent(Context context, OptionsUtils.ComboWebAppStartupMode mode);
  /**
   * The tax optimizer's page of a contract: its conid, symbol and description, and two more texts of the page
   * (none from the trades screens).
   */
  Intent createTaxOptimizerIntent(Context ctx, int conid, String symbol, String description, String param, String param2);
}
