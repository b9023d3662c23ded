package atws.shared.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import control.Record;

/** Which records get a chart, and small chart texts. */
public final class ChartUtils {
    public static final String INFO_TEXT = "chart.info";

    private ChartUtils() {
    }

    /** A record gets a chart unless the server restricts its chart or it has no contract to chart. */
    public static boolean isChartAllowed(Record record) {
        return RequestBundles.isChartSupported(record);
    }

    /** Whether the chart trader's debug log is on. */
    public static boolean isLogEnabled() {
        return RequestBundles.isLogEnabled();
    }

    public static boolean isChartSupported(Record record) {
        return RequestBundles.isChartSupported(record);
    }

    /** Working orders are drawn on charts of contracts the chart trader serves. */
    public static boolean isOrdersOnChartSupported(Record record) {
        return RequestBundles.supportsLiveOrders(record);
    }

    /** The studies (indicators) a chart of the symbol draws: none by default. */
    public static String getChartStyle(String symbol) {
        return null;
    }

    /** A dialog with the chart's information text (params' INFO_TEXT). */
    public static Dialog createInfoDialog(Bundle params, Activity activity) {
        String text = params != null ? params.getString(INFO_TEXT) : null;
        return new AlertDialog.Builder(activity).setMessage(text != null ? text : "").setPositiveButton(android.R.string.ok, null).create();
    }
}
