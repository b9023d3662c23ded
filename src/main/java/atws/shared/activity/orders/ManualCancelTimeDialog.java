/*
 * A non-cancelable alert-dialog fragment for picking a date and a time, where the two text views
 * hold the selection as display text. Tapping the date opens a guarded DatePickerDialog, and
 * tapping the time opens a GuardedTimePickerDialog through TimeSetClickListener. Both pickers
 * report back through dispatchDateSet or dispatchTimeSet into the update methods, and
 * getSelectedTimeMillis parses the texts back into milliseconds. The title and positive caption
 * come from the fragment arguments, which must be set before onCreateDialog runs. The texts
 * survive recreation as one "date|time" string in the saved state.
 */
package atws.shared.activity.orders;

import utils.DateUtils2;
import common.StringUtils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;
import atws.shared.activity.alerts.AlertDateTimeField;
import atws.shared.app.ActivityGuard;
import atws.shared.ui.AlertDialogFragment;
import atws.shared.ui.TimePickerDialog2;
import atws.shared.util.BaseUIUtil;
import resources.ResourceStrings;
import utils.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog to select a date and a time.
 */
public class ManualCancelTimeDialog extends AlertDialogFragment {

    /**
     * These are null until onCreateDialog inflates the layout. Their current text is the only
     * record of the chosen date and time.
     */
    public TextView timeText, dateText;
    /**
     * A new picker is stored on each tap so that onDestroyView can dismiss whichever one is open.
     */
    public DatePickerDialog datePickerDialog;
    public TimePickerDialog2 timePickerDialog;
    public View clearView;

    /**
     * These are only defaults; onCreateDialog overwrites both from the arguments bundle.
     */
    public int titleResId = StringIds2.manual_cancel_time_title;
    public int positiveButtonResId = StringIds2.manual_cancel_time_confirm;

    /**
     * Starts from the current date and replaces only the hours, minutes and seconds.
     * updateTimeText formats just the time part, so the date portion is irrelevant.
     */
    public final TimePickerDialog2.TimeSetListener timeSetListener = new TimePickerDialog2.TimeSetListener() {
        @Override
        public void onTimeSet(int hours, int minutes, int secs) {
            final Date time = new Date();
            time.setHours(hours);
            time.setMinutes(minutes);
            time.setSeconds(secs);
            dispatchTimeSet(ManualCancelTimeDialog.this, time);
        }
    };

    /**
     * DatePicker months are zero-based like Date.setMonth, so the month passes through unchanged.
     * Date counts years from 1900, so a picked year y is stored as y - 1900.
     */
    public final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Date date = new Date();
            date.setYear(year - 1900);
            date.setMonth(month);
            date.setDate(day);
            dispatchDateSet(ManualCancelTimeDialog.this, date);
        }
    };

    /**
     * These are static accessors over the public fields. The time accessors and setters are what
     * TimeSetClickListener uses to reach the text, the listener and the picker.
     */
    public static TextView getTimeText(ManualCancelTimeDialog dialog) {
        return dialog.timeText;
    }

    public static TimePickerDialog2.TimeSetListener getTimeSetListener(ManualCancelTimeDialog dialog) {
        return dialog.timeSetListener;
    }

    public static TimePickerDialog2 getTimePickerDialog(ManualCancelTimeDialog dialog) {
        return dialog.timePickerDialog;
    }

    public static void setDatePickerDialog(ManualCancelTimeDialog dialog, DatePickerDialog datePickerDialog) {
        dialog.datePickerDialog = datePickerDialog;
    }

    public static void setTimePickerDialog(ManualCancelTimeDialog dialog, TimePickerDialog2 timePickerDialog) {
        dialog.timePickerDialog = timePickerDialog;
    }

    public static void dispatchDateSet(ManualCancelTimeDialog dialog, Date date) {
        dialog.updateDateText(date);
    }

    public static void dispatchTimeSet(ManualCancelTimeDialog dialog, Date time) {
        dialog.updateTimeText(time);
    }

    public static View getClearView(ManualCancelTimeDialog dialog) {
        return dialog.clearView;
    }

    public static TextView getDateText(ManualCancelTimeDialog dialog) {
        return dialog.dateText;
    }

    public static DatePickerDialog.OnDateSetListener getDateSetListener(ManualCancelTimeDialog dialog) {
        return dialog.dateSetListener;
    }

    public static DatePickerDialog getDatePickerDialog(ManualCancelTimeDialog dialog) {
        return dialog.datePickerDialog;
    }

    /**
     * The result is boxed so that a null calendar from getSelectedCalendar can be returned as null
     * rather than a number.
     */
    public Long getSelectedTimeMillis() {
        final Calendar selectedCalendar = getSelectedCalendar();
        return selectedCalendar == null ? null : selectedCalendar.getTimeInMillis();
    }

    private Calendar getSelectedCalendar() {
        // The selection is read back from the displayed strings, so whatever text the update
        // methods wrote is what gets parsed here.
        return DateTimeUtils.parseDateTime(dateText.getText().toString(), timeText.getText().toString());
    }

    /**
     * Shows the given date, or the today label; fills in the current time if no time is set.
     */
    private void updateDateText(Date date) {
        // A date that falls on the current day is shown as the today label instead of a formatted
        // date.
        if (DateUtils.isToday(date.getTime())) {
            dateText.setText(StringIds2.today);
        } else {
            dateText.setText(AlertDateTimeField.defaultDateFormat.format(date));
        }
        // updateDateText and updateTimeText call each other at most once per round. Each recurses
        // only while the other field shows its not-set text, and the first call has already
        // replaced its own field before the check runs.
        if (timeText.getText().equals(ResourceStrings.getString(StringIds2.no_time_set))) {
            updateTimeText(Calendar.getInstance().getTime());
            clearView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the given time; fills in the current date if no date is set.
     */
    private void updateTimeText(Date time) {
        timeText.setText(DateUtils2.timeFormat.format(time));
        if (dateText.getText().equals(ResourceStrings.getString(StringIds2.no_date_set))) {
            updateDateText(Calendar.getInstance().getTime());
            clearView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the default title and confirm caption into a fresh bundle.
     */
    public void setDefaultArguments() {
        setDialogArguments(null, StringIds2.manual_cancel_time_title, StringIds2.manual_cancel_time_confirm);
    }

    /**
     * When arguments is given, the two keys are added to that bundle, overwriting any earlier
     * values. This must run before onCreateDialog, which calls getInstance-free getArguments()
     * without a null check.
     */
    public void setDialogArguments(Bundle arguments, int titleResId, int positiveButtonResId) {
        Bundle bundle = arguments;
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("TITLE", titleResId);
        bundle.putInt("POSITIVE_BUTTON_CAPTION", positiveButtonResId);
        setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // The fallback resource ids apply only when a key is missing from the bundle.
        titleResId = getArguments().getInt("TITLE", StringIds2.manual_cancel_time_title);
        positiveButtonResId = getArguments().getInt("POSITIVE_BUTTON_CAPTION", StringIds2.manual_cancel_time_confirm);

        Activity activity = getActivity();

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(titleResId);
        // With cancelable off, a back press or an outside touch does not close the fragment's
        // dialog, so the buttons are the way out.
        setCancelable(false);

        Context ctx = adb.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // Set these here so they can be easily read in onStart.
        View content = inflater.inflate(LayoutIds2.manual_cancel_time_dialog, null);
        // The clear control resets both fields to their not-set texts and hides itself. It
        // reappears once an update fills a field or a restored date is set.
        clearView = content.findViewById(ViewIds.clear_date_time);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setText(StringIds2.no_time_set);
                dateText.setText(StringIds2.no_date_set);
                clearView.setVisibility(View.GONE);
            }
        });
        timeText = (TextView) content.findViewById(ViewIds.time_text);
        // TimeSetClickListener gets ctx to read the 24-hour setting and the activity for the
        // show/dismiss guard.
        TimeSetClickListener timeSetClickListener = new TimeSetClickListener(this, ctx, activity);
        timeText.setOnClickListener(timeSetClickListener);
        dateText = (TextView) content.findViewById(ViewIds.date_text);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the shown text does not parse with defaultDateFormat, the exception is
                // swallowed and date keeps its new Date() value, so the picker opens on the
                // current day.
                final String txtDate = dateText.getText().toString();
                Date date = new Date();
                try {
                    date = AlertDateTimeField.defaultDateFormat.parse(txtDate);
                } catch (ParseException ignore) {

                }
                // Adding 1900 undoes Date's year offset for the picker. The override repeats the
                // GuardedTimePickerDialog guard, so show and dismiss are skipped once the activity
                // is gone.
                datePickerDialog = new DatePickerDialog(activity, dateSetListener, date.getYear() + 1900,
                        date.getMonth(), date.getDate()) {
                    @Override
                    public void dismiss() {
                        if (ActivityGuard.isActivityGone(activity)) {
                            return;
                        }
                        super.dismiss();
                    }

                    @Override
                    public void show() {
                        if (ActivityGuard.isActivityGone(activity)) {
                            return;
                        }
                        super.show();
                    }
                };
                datePickerDialog.show();
            }
        });
        // Restores the "date|time" string written by onSaveInstanceState. The clear control is
        // shown only when the restored date is not the not-set text.
        Bundle state = savedInstanceState;
        if (state != null) {
            final String txtDateTime = state.getString("ARGUMENT_DATE_TIME");
            if (txtDateTime != null) {
                final String[] splitted = DateTimeUtils.splitDateTime(txtDateTime);
                dateText.setText(splitted[0]);
                timeText.setText(splitted[1]);
                BaseUIUtil.setVisibleOrGone(clearView, !ResourceStrings.getString(StringIds2.no_date_set).equals(splitted[0]));
            }
        }
        adb.setView(content);
        // Both buttons report to this fragment as the DialogInterface click listener.
        adb.setPositiveButton(positiveButtonResId, this);
        adb.setNegativeButton(StringIds2.cancel, this);
        return adb.create();
    }

    @Override
    public void onDestroyView() {
        // Closes any picker still open so it does not outlive the fragment's view.
        AlertDateTimeField.dismissDialogs(datePickerDialog, timePickerDialog);
        super.onDestroyView();
    }

    /**
     * The positive button runs deleteAction, which is called without a null check. The negative
     * button runs cancelAction only if it is non-null, and the dismiss listener is forwarded only
     * if it is non-null.
     */
    public static AlertDialogListener createButtonListener(final Runnable deleteAction, final Runnable cancelAction,
                                                           final DialogInterface.OnDismissListener dismissListener) {
        final AlertDialogListener listener = new AlertDialogListener() {
            @Override
            public void onShow(int dialogTag, DialogInterface dialog) {
            }

            @Override
            public void onClick(int dialogTag, DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        deleteAction.run();
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                        break;
                    }
                    default: {
                        // Any other button id is only logged; for example, the neutral button (-3)
                        // logs "non supported: -3".
                        Logger.log("non supported: " + which);
                    }
                }
            }

            @Override
            public void onDismiss(int dialogTag, DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        };
        return listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pipe separator is what onCreateDialog splits on through DateTimeUtils.splitDateTime.
        outState.putString("ARGUMENT_DATE_TIME", dateText.getText().toString() + "|" + timeText.getText().toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        final String date = dateText.getText().toString();
        final String time = timeText.getText().toString();
        // When both fields still show their not-set texts on start, both are filled with the
        // current date and time; a chosen or restored date and time are kept.
        if (ResourceStrings.getString(StringIds2.no_date_set).equals(date) && ResourceStrings.getString(StringIds2.no_time_set).equals(time)) {
            // updateDateText already fills the still-unset time with a fresh instant. The next
            // call then overwrites it with this same now, so the date and time come from one
            // reading.
            final Calendar now = Calendar.getInstance();
            updateDateText(now.getTime());
            updateTimeText(now.getTime());
        }
    }

}
