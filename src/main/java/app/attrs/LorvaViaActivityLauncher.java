/*
 * Maps each SettingsDialogs call onto a LorvaVia screen, either by building an intent for the
 * direct debit activity or by starting the enable-user or recovery activities.
 */
package app.attrs;

import app.navigation.SettingsDialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.directdebit.LorvaViaDdActivity;
import atws.activity.lorvavia.enableuser.LorvaViaEnableUserActivity;
import atws.activity.lorvavia.enableuser.LorvaViaRecoveryActivity;
import atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity;
import atws.shared.util.AppUtils;

/**
 * Routes the SettingsDialogs calls to the LorvaVia direct debit, enable user and recovery activities.
 */
public class LorvaViaActivityLauncher implements SettingsDialogs {

  @Override
  public Intent createSettingsScreenIntent(Context c) {
    return LorvaViaDdActivity.createIntent(c, 1, false);
  }

  @Override
  public void showSettingsFragment(Fragment launcher, boolean isCca) {
    // Launches the enable-user streamline from the given fragment, passing isCca through.
    LorvaViaEnableUserActivity.startStreamlineFromFragment(launcher, isCca);
  }

  @Override
  public Intent createSettingsIntentFor(Context c, AppUtils.RequestSelection selection) {
    return LorvaViaDdActivity.createIntentForAccount(c, selection);
  }

  @Override
  public boolean isSettingsShowing(Activity activity) {
    // An activity counts as the settings screen only when it is an LorvaViaDdActivity, which is
    // what lets openSettingsFor cast it.
    return activity instanceof LorvaViaDdActivity;
  }

  /**
   * Does nothing unless the given activity is already an LorvaViaDdActivity.
   */
  @Override
  public void openSettingsFor(Activity activity, AppUtils.RequestSelection selection) {
    if (isSettingsShowing(activity)) {
      ((LorvaViaDdActivity) activity).startWithAccount(selection);
    }
  }

  @Override
  public void showAccountSettings(Context context, boolean isUuidRecoveryRequest, boolean isRecoveryRequest) {
    // A UUID recovery request wins even if isRecoveryRequest is also true, and a plain recovery
    // request comes next. With both false, the enable-user streamline starts with false.
    if (isUuidRecoveryRequest) LorvaViaUuidRecoveryActivity.start(context, true); else if (isRecoveryRequest) LorvaViaRecoveryActivity.start(context, true); else LorvaViaEnableUserActivity.startStreamline(context, false);
  }
}
