/*
 * Builds one intent from a context alone.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface SimpleIntentFactory {
  Intent createSimpleIntent(Context ctx);
}
