/*
 * Builds trade screen intents, either from flags alone or from an int, a string and a flag.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface TradeIntentFactory {
  Intent createTradeIntent(Context ctx, int flags);
  Intent createTradeIntentFor(Context ctx, int i, String param, boolean flag);
}
