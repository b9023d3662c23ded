/*
 * Builds the settings screen's intent from a context alone.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface SettingsIntentFactory {
  Intent createSettingsIntent(Context ctx);
}
