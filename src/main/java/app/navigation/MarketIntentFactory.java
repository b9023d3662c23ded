/*
 * Builds market intents from two strings, and opens a market for a contract id and an exchange.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Factory for creating market-related intents.
 */
public interface MarketIntentFactory {
  Intent createMarketIntent(Context ctx, String s, String processor);

  void openMarket(Activity activity, String conId, String exch);
}
