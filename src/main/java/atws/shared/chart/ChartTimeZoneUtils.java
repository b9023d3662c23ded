package atws.shared.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.app.R;
import atws.shared.activity.base.ChartTimeZoneType;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

import java.util.Locale;
import java.util.TimeZone;

import resources.ResourceStrings;

/**
 * The time zone charts show their times in: the user's choice (ChartTimeZoneType, kept in the
 * user's storage) between the device's and the contract's exchange's. A change is broadcast
 * ("atws.CHART_TIME_ZONE_SETTING_CHANGED") so that open charts show it.
 */
public final class ChartTimeZoneUtils {
    public static final String CHANGED = "atws.CHART_TIME_ZONE_SETTING_CHANGED";

    private ChartTimeZoneUtils() {
    }

    public static ChartTimeZoneType getType() {
        PersistentState state = UserPersistentStorage.getStorageApi();
        return ChartTimeZoneType.getById(state != null ? state.getChartTimeZoneTypeId() : null);
    }

    /** The time zone the chart of a contract whose exchange is in exchangeTimeZone shows. */
    public static TimeZone getTimeZone(String exchangeTimeZone) {
        if (getType() == ChartTimeZoneType.EXCHANGE && exchangeTimeZone != null && !exchangeTimeZone.isEmpty()) {
            return TimeZone.getTimeZone(exchangeTimeZone);
        }
        return TimeZone.getDefault();
    }

    /** The short name of that time zone ("EST", "CET"), as the chart's header shows it. */
    public static String getTimeZoneLabel(String exchangeTimeZone) {
        return getTimeZone(exchangeTimeZone).getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
    }

    /** Keeps the user's choice and tells the open charts. */
    public static void setType(Activity activity, ChartTimeZoneType type) {
        PersistentState state = UserPersistentStorage.getStorageApi();
        if (state != null) {
            state.setChartTimeZoneTypeId(type.getId());
        }
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(CHANGED));
    }

    /** A dialog to choose between the device's and the exchange's time zone. */
    public static Dialog createTimeZoneDialog(Bundle params, final Activity activity) {
        final ChartTimeZoneType[] types = ChartTimeZoneType.values();
        String[] labels = {ResourceStrings.getString(R.string.CHART_TIME_ZONE_LOCAL), ResourceStrings.getString(R.string.CHART_TIME_ZONE_EXCHANGE)};
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.CHART_TIME_ZONE)
                .setSingleChoiceItems(labels, getType().ordinal(), (dialog, which) -> {
                    setType(activity, types[which]);
                    dialog.dismiss();
                })
                .create();
    }
}
