/*
 * Alert dialog for picking a time of day with seconds, built around a TimePickerController that
 * owns the picker views. The constructor seeds hour, minute and second and routes OK and Cancel to
 * this dialog's own click handler: OK reports the controller's 0–23 hour, minute and second to the
 * listener, and Cancel cancels the dialog. The picked values are saved to and restored from the
 * instance state bundle under the keys hour, minute and second.
 */
package atws.shared.ui;

import app.ids.StringIds2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;

import resources.ResourceStrings;

/**
 * Allows user to set time of the day
 * @see android.app.TimePickerDialog
 */
public abstract class TimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener {

    public interface TimeSetListener {
        void onTimeSet(int hourOfDay, int minute, int second);
    }

    public final TimePickerController controller;
    public final TimeSetListener listener;

    public static int getThemeResId(Context context) {
        TypedValue outValue = new TypedValue();
        // Resolves the theme's time picker dialog theme attribute to a style resource id; if it is
        // unresolved the TypedValue keeps its initial id of 0.
        context.getTheme().resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    public TimePickerDialog2(Context context, TimeSetListener callBack, int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context, getThemeResId(context));

        listener = callBack;
        // The controller inflates its layout and sets it as this dialog's view, so it must exist
        // before the setters below.
        controller = new TimePickerController(context, is24HourView, this);

        // hourOfDay is taken as 0–23; setHour converts it for 12-hour view.
        controller.setHour(hourOfDay);
        controller.setMinute(minute);
        controller.setSecond(second);

        setButton(DialogInterface.BUTTON_POSITIVE, ResourceStrings.getString(StringIds2.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, ResourceStrings.getString(StringIds2.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                // Clearing focus first lets a picker whose text is being typed commit it before
                // the values are read.
                controller.clearFocus();
                listener.onTimeSet(controller.getHour(), controller.getMinute(), controller.getSecond());
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a missing key, so an absent entry restores as zero.
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        int second = savedInstanceState.getInt("second");
        controller.setHour(hour);
        controller.setMinute(minute);
        controller.setSecond(second);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("hour", controller.getHour());
        state.putInt("minute", controller.getMinute());
        state.putInt("second", controller.getSecond());
        return state;
    }
}
