package timefields;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import account.Account;

import atws.app.R;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderParamValidator;

import common.StringUtils;

/**
 * A time field of an order (the close-currencies screen's order time and cancel time): a moment in millis
 * or none, shown in its row's value text (R.id.value); a tap on the row picks a date, then a time. Only
 * an account that takes such times (the validator) gets one: for another account the field is empty and
 * takes no taps. An account's default is no time: the user enters it. The listener hears each change.
 */
public class TimeEditor {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final OrderParamValidator m_validator;
    private Activity m_activity;
    private final View m_view;
    private final TextView m_valueView;
    private final OrderEntryFieldBase2.ValueChangeListener m_listener;
    private Account m_account;
    private Long m_value;

    public TimeEditor(OrderParamValidator validator, Activity activity, View view, OrderEntryFieldBase2.ValueChangeListener listener) {
        m_validator = validator;
        m_activity = activity;
        m_view = view;
        m_listener = listener != null ? listener : OrderEntryFieldBase2.ValueChangeListener.NO_OP;
        m_valueView = view != null ? (TextView) view.findViewById(R.id.value) : null;
        if (view != null) {
            view.setOnClickListener(v -> pickDate());
        }
        show();
    }

    /** The time in millis, or null when none is entered (or the account takes none). */
    public Long getValue() {
        return m_validator.isValid() ? m_value : null;
    }

    /** The value as the screen saves it; setValueFromString reads it back. */
    public String getValueString() {
        return m_value != null ? Long.toString(m_value) : null;
    }

    public void setValueFromString(String value) {
        try {
            setValue(StringUtils.isEmpty(value) ? null : Long.valueOf(value));
        } catch (NumberFormatException e) {
            setValue(null);
        }
    }

    /** The account's default: no time entered. */
    public void applyAccountDefaults(Account account) {
        m_account = account;
        setValue(null);
    }

    /** Another account: its default replaces what was entered for the last one. */
    public void setAccount(Account account) {
        if (m_account != account) {
            applyAccountDefaults(account);
        }
    }

    public void destroy() {
        if (m_view != null) {
            m_view.setOnClickListener(null);
        }
        m_activity = null;
    }

    private void setValue(Long value) {
        m_value = value;
        show();
        m_listener.onValueChanged(this, value);
    }

    private void pickDate() {
        Activity activity = m_activity;
        if (activity == null || !m_validator.isValid()) {
            return;
        }
        Calendar start = Calendar.getInstance();
        if (m_value != null) {
            start.setTimeInMillis(m_value);
        }
        new DatePickerDialog(activity, (picker, year, month, day) -> pickTime(activity, start, year, month, day),
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(Activity activity, Calendar start, int year, int month, int day) {
        new TimePickerDialog(activity, (picker, hour, minute) -> {
            Calendar time = Calendar.getInstance();
            time.clear();
            time.set(year, month, day, hour, minute);
            setValue(time.getTimeInMillis());
        }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true).show();
    }

    private void show() {
        if (m_valueView != null) {
            m_valueView.setText(m_value == null ? "" : new SimpleDateFormat(FORMAT, Locale.US).format(new Date(m_value)));
        }
    }
}
