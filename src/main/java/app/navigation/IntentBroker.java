package app.navigation;

import android.content.Context;

public interface IntentBroker {
  /**
   * Looks up a version code by package name, using the given Context.
   */
  int getAppVersionCode(String packageName, Context ctx);
  boolean isVersionSupported(Context applicationContext);

  /** Live quotes are shown masked when the user has no live market data here. */
  boolean shouldMaskLiveQuotes(Context context);

  /** The color a table value shows in. */
  int getValueColor(String value, Context context);

  /** The color of a value of a market data field. */
  int resolveColor(String value, int fieldId);
}
