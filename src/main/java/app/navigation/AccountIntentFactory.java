/*
 * Builds, from a caller's context, the intents that open account, login, logout and profile
 * screens, plus one more start intent.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

/**
 * Factory for creating account-related intents.
 */
public interface AccountIntentFactory {
  Intent createAccountIntent(Context ctx);

  Intent createLoginIntent(Context ctx);

  Intent createLogoutIntent(Context ctx);

  Intent createProfileIntent(Context ctx);

  Intent getImpLensSettingStartIntent(Context ctx);
}
