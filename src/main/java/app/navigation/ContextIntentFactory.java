/*
 * Builds one intent from nothing but a context.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface ContextIntentFactory {
    Intent createIntent(Context ctx);
}
