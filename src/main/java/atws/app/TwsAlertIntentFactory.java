package atws.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import app.navigation.AlertIntentFactory;

import atws.activity.alerts.conditions.AlertConditionsActivity;
import atws.activity.alerts.v2.AlertEditActivity2;
import atws.shared.activity.alerts.AlertDataParcel;

import java.util.ArrayList;

/** The program's alert screens: an alert, new (with the values handed over) or saved (by its id), opens in the alert editor; a new alert starts at its conditions, and an alert's conditions are edited there. */
public class TwsAlertIntentFactory implements AlertIntentFactory {
    public static final String ALERT_DATA = "atws.activity.alerts.AlertData";

    @Override
    public Intent createAlertIntent(Context ctx, AlertDataParcel alertData) {
        return new Intent(ctx, AlertEditActivity2.class).putExtra(ALERT_DATA, alertData);
    }

    @Override
    public void launchAlert(Context ctx, ActivityResultLauncher launcher, AlertDataParcel alertData, String description, boolean sourceRecord, boolean editMode) {
        launcher.launch(new Intent(ctx, AlertConditionsActivity.class).putExtra(ALERT_DATA, alertData).putExtra("atws.act.order.account", description)
                .putExtra("AlertConditionsFragment.isModifyMode", sourceRecord).putExtra("AlertConditionsFragment.isReactivate", editMode));
    }

    @Override
    public Intent createAlertIntentForId(Context activity, long alertId, String description) {
        return new Intent(activity, AlertEditActivity2.class).putExtra("atws.act.order.orderId", alertId);
    }

    @Override
    public Intent createAlertListIntent(Context activity, AlertDataParcel alertData, ArrayList alerts, String tmpAlertId) {
        return createAlertIntent(activity, alertData);
    }

    @Override
    public Intent createAlertEditIntent(Context activity, AlertDataParcel alertData, String description) {
        return createAlertIntent(activity, alertData);
    }

    @Override
    public Intent createAlertsIntent(Context activity, ArrayList alerts) {
        return new Intent(activity, AlertConditionsActivity.class).putStringArrayListExtra("atws.activity.alerts.AlertNames", alerts);
    }
}
