/*
 * Builds an intent for a link from a context and a URL.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface LinkIntentFactory {
    Intent createLinkIntent(Context ctx, String url);
}
