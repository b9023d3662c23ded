/*
 * A TimePickerDialog2 whose show and dismiss do nothing while ActivityGuard reports the activity
 * of the given TimeSetClickListener as gone. Otherwise both calls pass through to the base dialog.
 * The listener is kept only so that activity can be reached.
 */
package atws.shared.activity.orders;

import android.content.Context;

import atws.shared.app.ActivityGuard;
import atws.shared.ui.TimePickerDialog2;

public class GuardedTimePickerDialog extends TimePickerDialog2 {
    public final TimeSetClickListener clickListener;

    public GuardedTimePickerDialog(TimeSetClickListener timeSetClickListener, Context context, TimeSetListener onTimeSet,
                                   int hours, int minutes, int secs, boolean is24HourFormat) {
        super(context, onTimeSet, hours, minutes, secs, is24HourFormat);
        this.clickListener = timeSetClickListener;
    }

    @Override
    public void dismiss() {
        if (ActivityGuard.isActivityGone(clickListener.activity)) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        if (ActivityGuard.isActivityGone(clickListener.activity)) {
            return;
        }
        super.show();
    }
}
