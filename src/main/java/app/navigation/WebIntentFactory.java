/*
 * Builds a web screen intent from a URL, a type and further string options.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface WebIntentFactory {
    Intent createWebIntent(Context ctx, String url, Integer type, String isSso, String[] validIps, String headless, String proxyUrl, String temporaryUrl);
}
