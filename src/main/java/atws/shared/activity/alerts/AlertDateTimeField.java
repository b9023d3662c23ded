/*
 * Binds an alert's expiration time to two tappable text views, one for the date and one for the
 * time, and each view opens an Android picker dialog. Values travel as Calendar objects: stored
 * strings are parsed by parseCalendar and written back by formatValue, while the views show
 * locale-formatted text. A picker result is first compared with the date or time currently shown,
 * then written to its view, and the Calendar read back from both views is sent to the listener.
 * reset dismisses whichever picker is still showing.
 */
package atws.shared.activity.alerts;

import app.ids.ColorIds;

import alerts.AccountProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.app.ActivityGuard;
import atws.shared.util.BaseUIUtil;

import resources.ResourceStrings;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import utils.CodecUtils;
import utils.DateUtils2;

public abstract class AlertDateTimeField extends OrderEntryFieldBase2 {
    /**
     * Holds the time half of the value; the date half is the field view returned by getDateView.
     */
    public TextView timeView;
    public DatePickerDialog datePickerDialog;
    public AlertDialog timePickerDialog;
    /**
     * The date view is always parsed and formatted with this default-locale format, while the time
     * view goes through getTimeFormat, which subclasses may replace.
     */
    public static final DateFormat defaultDateFormat = DateFormat.getDateInstance();
    public static final DateFormat defaultTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    public static final DateFormat englishDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
            Locale.ENGLISH);
    public static final DateFormat englishTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT,
            Locale.ENGLISH);

    /**
     * The picker callbacks are kept as fields so that every dialog this field creates reports back
     * to onTimeChanged or onDateChanged.
     */
    public final TimePickerDialog.OnTimeSetListener timeSetListener =
            (timePicker, hours, minutes) -> onTimeChanged(timePicker, hours, minutes);

    public final DatePickerDialog.OnDateSetListener dateSetListener =
            (datePicker, year, monthOfYear, dayOfMonth) ->
                    onDateChanged(datePicker, year, monthOfYear, dayOfMonth);

    public AlertDateTimeField(Activity activity, View rootView, int title, int timeId, int titleEntry, ValueChangeListener listener) {
        super(new OrderEntryViewBuilder()
                .activity(activity)
                .rootView(rootView)
                .titleId(title)
                .entryId(titleEntry)
                .listener(listener));

        timeView = rootView.findViewById(timeId);
        // The activity is captured here so that the picker dialogs are built on it.
        timeView.setOnClickListener(view -> onTimeClicked(activity, view));
        getDateView().setOnClickListener(v -> onDateClicked(activity, v));
    }

    /**
     * A null or unparseable string yields the current date and time instead of failing, so callers
     * always receive a Calendar.
     */
    public static Calendar parseCalendar(String value) {
        Calendar result = Calendar.getInstance();
        if (value != null) {
            try {
                result.setTime(DateUtils2.parseDateTime(value));
            } catch (ParseException e) {
            }
        }
        return result;
    }

    @Override
    public void applyValue(Object value) {
        // The value must be an AccountProvider; only its expiration time is shown, and an alert
        // that AlertPresenter.canSave rejects makes the field inactive.
        AccountProvider alert = (AccountProvider) value;
        setValue(findValue(alert.getExpirationTime()));

        if (!AlertPresenter.canSave(alert))
            setActive(false);
    }

    public boolean isTimeEnabled() {
        return true;
    }

    @Override
    public Calendar findValue(String data) {
        return parseCalendar(data);
    }

    @Override
    public String toText(Object calendar) {
        return formatValue((Calendar) calendar);
    }

    public String formatValue(Calendar calendar) {
        return DateUtils2.formatDateTime(calendar.getTime());
    }

    /**
     * Both texts are parsed before the calendar is touched, so if either one fails to parse, the
     * result stays at the current date and time rather than a half-applied mix.
     */
    public Calendar getSelectedCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = defaultDateFormat.parse(getDateView().getText().toString());
            Date time = getTimeFormat().parse(timeView.getText().toString());

            calendar.setTime(date);
            calendar.set(Calendar.HOUR, time.getHours());
            calendar.set(Calendar.MINUTE, time.getMinutes());
        } catch (ParseException e) {
        }
        return calendar;
    }

    public boolean isTimeChanged(Date time, Calendar selectedCalendar) {
        // Compares against HOUR_OF_DAY, so 2 PM set on a picker (hours 14) matches a calendar
        // holding 14.
        return selectedCalendar.get(Calendar.HOUR_OF_DAY) != time.getHours() ||
                selectedCalendar.get(Calendar.MINUTE) != time.getMinutes();
    }

    // field: 1 compares the time part, any other value compares the date part
    public boolean isValueChanged(Date time, int field) {
        final Calendar selectedCalendar = getSelectedCalendar();

        boolean changed = true;

        // Date.getYear counts from 1900, hence the +1900: a picked 2024 is held as 124 and
        // compared as 2024, and Date months are zero-based like Calendar.MONTH.
        if (selectedCalendar != null) {
            if (field == 1) {
                changed = isTimeChanged(time, selectedCalendar);
            } else if (selectedCalendar.get(Calendar.DAY_OF_MONTH) == time.getDate() &&
                    selectedCalendar.get(Calendar.MONTH) == time.getMonth() &&
                    selectedCalendar.get(Calendar.YEAR) == time.getYear() + 1900) {
                changed = false;
            }
        }

        return changed;
    }

    public final void onTimeChanged(TimePicker view, int hours, int minutes) {
        // Starts from the current moment and overwrites only the hours and minutes, the only
        // fields the time comparison reads.
        Date time = new Date();
        time.setHours(hours);
        time.setMinutes(minutes);

        // The comparison reads the text still shown, so the view is updated only afterwards; the
        // listener then gets the Calendar rebuilt from both views, and onDetach refreshes the bold
        // style. Picking the time already shown does nothing.
        if (isValueChanged(time, 1)) {
            setLoaded(true);
            setTimeText(time);
            getListener().onValueChanged(this, getSelectedCalendar());
            onDetach();
        }
    }

    public final void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        Date time = new Date();
        // Date years are offset by 1900 and DatePicker months are zero-based, matching
        // Date.setMonth, so January 2024 becomes year 124, month 0.
        time.setYear(year - 1900);
        time.setMonth(month);
        time.setDate(day);

        if (isValueChanged(time, 0)) {
            setLoaded(true);
            setDateText(time);
            getListener().onValueChanged(this, getSelectedCalendar());
            onDetach();
        }
    }

    public final void onTimeClicked(final Activity activity, View view) {
        // A picker opens only when isEnabled() is false and the field is active; otherwise the tap
        // is ignored.
        if (isEnabled() || !isActive()) {
            return;
        }

        String currentTime = timeView.getText().toString();
        boolean is24HourMode = android.text.format.DateFormat.is24HourFormat(activity);

        Date time = new Date();
        try {
            // If the shown time cannot be parsed, the picker opens at the current time.
            time = getTimeFormat().parse(currentTime);
        } catch (ParseException e) {
            // ignore
        }

        timePickerDialog = createTimePickerDialog(activity, time, is24HourMode);
        timePickerDialog.show();
    }

    public final void onDateClicked(final Activity activity, View view) {
        if (isEnabled() || !isActive()) {
            return;
        }

        showDatePicker(activity);
    }

    public DatePickerDialog createDatePickerDialog(Date date, final Context context) {
        // Seeds the picker from a Date, converting its 1900-based year back to a calendar year.
        return new DatePickerDialog(context, dateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate()) {
            // show and dismiss become no-ops while ActivityGuard reports the context unavailable,
            // so the dialog is neither shown nor dismissed against that context.
            @Override
            public void dismiss() {
                if (ActivityGuard.isUnavailable(context)) {
                    return;
                }
                super.dismiss();
            }

            @Override
            public void show() {
                if (ActivityGuard.isUnavailable(context)) {
                    return;
                }
                super.show();
            }
        };
    }

    public AlertDialog createTimePickerDialog(Context context, Date date, boolean is24HourMode) {
        return new TimePickerDialog(context, timeSetListener, date.getHours(), date.getMinutes(), is24HourMode) {
            @Override
            public void dismiss() {
                if (ActivityGuard.isUnavailable(context)) {
                    return;
                }
                super.dismiss();
            }

            @Override
            public void show() {
                if (ActivityGuard.isUnavailable(context)) {
                    return;
                }
                super.show();
            }
        };
    }

    /**
     * Opens at the date currently shown, or at today if that text does not parse; the dialog is
     * kept so that reset can dismiss it.
     */
    public final void showDatePicker(final Activity activity) {
        String currentDate = getDateView().getText().toString();
        Date date = new Date();
        try {
            date = defaultDateFormat.parse(currentDate);
        } catch (ParseException e) {
            // ignore
        }

        datePickerDialog = createDatePickerDialog(date, activity);
        datePickerDialog.show();
    }

    @Override
    public void onDetach() {
        boolean changed = hasPendingChanges();
        BaseUIUtil.setBoldStyle(getDateView(), changed);
        BaseUIUtil.setBoldStyle(timeView, changed);

        super.onDetach();
    }

    public void setDateText(Date date) {
        String dateString = defaultDateFormat.format(date);
        getDateView().setText(dateString);
    }

    /**
     * A null value leaves both views as they are.
     */
    public void setCalendarValue(Calendar value) {
        if (value != null) {
            Date date = value.getTime();
            setDateText(date);
            setTimeText(date);
        }
    }

    /**
     * Builds a one-line summary of date, a space, then time, using the same formats as the two
     * views; a null value sets the display text to an empty string.
     */
    public void updateDisplayText(Calendar value) {
        Date date = value != null ? value.getTime() : null;
        String result = "";

        if (date != null) {
            String shortDate = defaultDateFormat.format(date);
            String shortTime = getTimeFormat().format(date);
            result = CodecUtils.concat(shortDate, " ", shortTime);
        }
        setDisplayText(result);
    }

    public void setTimeText(Date date) {
        timeView.setText(getTimeFormat().format(date));
    }

    public TextView getDateView() {
        return (TextView) getFieldView();
    }

    public DateFormat getTimeFormat() {
        return defaultTimeFormat;
    }

    @Override
    public void reset() {
        dismissDialogs(datePickerDialog, timePickerDialog);
    }

    /**
     * Either dialog may be null or already closed; only a dialog that is showing gets dismissed.
     */
    public static void dismissDialogs(AlertDialog datePickerDialog, AlertDialog timePickerDialog) {
        if (datePickerDialog != null && datePickerDialog.isShowing())
            datePickerDialog.dismiss();

        if (timePickerDialog != null && timePickerDialog.isShowing())
            timePickerDialog.dismiss();
    }

    @Override
    public void applyState() {
        // The time view is visible only when isEnabled() is false and isTimeEnabled() allows it,
        // so subclasses can hide it by overriding isTimeEnabled.
        timeView.setVisibility(!isEnabled() && isTimeEnabled() ? View.VISIBLE : View.GONE);
        super.applyState();
    }

    @Override
    public void onValueSet(Object value) {
        setCalendarValue((Calendar) value);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Only deactivation recolors the views, giving both the inactive text color.
        if (!active) {
            int color = ResourceStrings.getColor(ColorIds.inactive_text);
            timeView.setTextColor(color);
            getDateView().setTextColor(color);
        }
    }

    @Override
    public void updateText(Object value) {
        updateDisplayText((Calendar) value);
    }
}
