/*
 * Builds a search screen intent from a context and three strings.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface SearchIntentFactory {
  Intent createSearchIntent(Context ctx, String s, String processor, String i);
}
