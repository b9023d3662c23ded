/*
 * Builds two kinds of intent, a main one and a secondary one, from a context and a Bundle of
 * arguments.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Factory interface for bundle-based navigation operations.
 */
public interface BundleIntentFactory {
  Intent createBundleIntent(Context context, Bundle args);

  Intent createSecondaryBundleIntent(Context context, Bundle args);
}
