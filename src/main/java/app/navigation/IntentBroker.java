package app.navigation;

import android.content.Context;

public interface IntentBroker {
  /**
   * Looks up a version code by package name, using the given Context.
   */
  int getAppVersionCode(String packageName, Context ctx);
  boolean isVersionSupported(Context applicationContext);
}
