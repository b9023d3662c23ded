package calendar;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/** Shows an alert of the calendar page (an event of a contract). */
public class CalendarNotifier {
    public static void showMessage(String title, String msg, long conidex, Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
