/*
 * Builds a news screen intent from a context and two strings.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface NewsIntentFactory {
    Intent createNewsIntent(Context ctx, String s, String processor);
}
