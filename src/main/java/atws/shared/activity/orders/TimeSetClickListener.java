/*
 * Opens a time picker for a ManualCancelTimeDialog when its time text is tapped. Each click parses
 * the shown time, builds a new GuardedTimePickerDialog seeded with those hours, minutes and
 * seconds and with the device's 24-hour setting, then stores it on the dialog and shows it. The
 * picked time returns through the dialog's time-set listener.
 */
package atws.shared.activity.orders;

import utils.DateUtils2;
import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.text.ParseException;
import java.util.Date;

public class TimeSetClickListener implements View.OnClickListener {

    public final ManualCancelTimeDialog dialog;
    public final Context context;
    public final Activity activity;

    public TimeSetClickListener(ManualCancelTimeDialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String txtTime = ManualCancelTimeDialog.getTimeText(dialog).getText().toString();
        final boolean is24HourFormat = DateFormat.is24HourFormat(context);
        Date date = new Date();

        // When the text does not parse, such as the not-set text, date stays at new Date() and the
        // picker starts at the current time.
        try {
            date = DateUtils2.timeFormat.parse(txtTime);
        } catch (ParseException ignore) {
        }

        ManualCancelTimeDialog.setTimePickerDialog(dialog, new GuardedTimePickerDialog(this, activity, ManualCancelTimeDialog
                .getTimeSetListener(dialog), date.getHours(), date.getMinutes(), date.getSeconds(), is24HourFormat));

        ManualCancelTimeDialog.getTimePickerDialog(dialog).show();

    }
}
