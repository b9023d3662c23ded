/*
 * Opens settings: it shows a settings fragment, tells whether settings are showing in an activity,
 * opens or builds intents for the settings of a chosen kind, and shows account settings.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import atws.shared.util.AppUtils;

/**
 * Manages settings fragment dialogs.
 */
public interface SettingsDialogs {
  void showSettingsFragment(Fragment fragment, boolean ba1);

  boolean isSettingsShowing(Activity activity);

  void openSettingsFor(Activity activity, AppUtils.RequestSelection typeOfSettings);

  void showAccountSettings(Context ctx, boolean append, boolean userAccountsOnly);

  Intent createSettingsIntentFor(Context ctx, AppUtils.RequestSelection typeOfSettings);

  Intent createSettingsScreenIntent(Context ctx);
}
