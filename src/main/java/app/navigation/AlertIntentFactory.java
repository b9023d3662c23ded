package app.navigation;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import atws.shared.activity.alerts.AlertDataParcel;

import java.util.ArrayList;

public interface AlertIntentFactory {
  /**
   * Builds an intent only. The caller decides how to start it.
   */
  Intent createAlertIntent(Context ctx, AlertDataParcel alertData);

  /**
   * The alert screen for an alert made on an account's behalf: the account (or none) goes along as
   * "atws.act.order.account", which the alert's conditions screen reads.
   */
  default Intent createIntent(Context ctx, AlertDataParcel alertData, String accountId) {
    Intent intent = createAlertIntent(ctx, alertData);
    if (accountId != null) {
      intent.putExtra("atws.act.order.account", accountId);
    }
    return intent;
  }

  /** The same, with the names of the account's alerts as "atws.activity.alerts.AlertNames". */
  default Intent createIntent(Context ctx, AlertDataParcel alertData, ArrayList<String> alertNames, String accountId) {
    return createIntent(ctx, alertData, accountId).putStringArrayListExtra("atws.activity.alerts.AlertNames", alertNames);
  }

  /**
   * Starts the alert screen through launcher instead of returning an Intent, so its result arrives
   * at the launcher's callback.
   */
  void launchAlert(Context ctx, ActivityResultLauncher launcher, AlertDataParcel alertData, String description, boolean sourceRecord, boolean editMode);

  Intent createAlertIntentForId(Context activity, long alertId, String description);

  /**
   * tmpAlertId is a String, passed alongside the alerts list.
   */
  Intent createAlertListIntent(Context activity, AlertDataParcel alertData, ArrayList alerts, String tmpAlertId);

  Intent createAlertEditIntent(Context activity, AlertDataParcel alertData, String description);

  Intent createAlertsIntent(Context activity, ArrayList alerts);
}
