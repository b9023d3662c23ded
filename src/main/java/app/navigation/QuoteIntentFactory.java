/*
 * Builds a quote screen intent from a context and two strings.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

public interface QuoteIntentFactory {
  Intent createQuoteIntent(Context ctx, String args, String processor);
}
