package manualorder;

import android.app.Activity;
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

import resources.ResourceStrings;

/**
 * The manual order panel of a ticket (the converter's): for an account that takes manual orders the user
 * enters the time the client gave the order, and the order carries it (getOrder: its time in millis, null
 * while none is entered). The panel shows the time; a tap opens a time picker for today. The validator
 * says whether the account takes manual orders (otherwise the order carries no time).
 */
public class ManualOrderController {
    private static final String TIME_FORMAT = "HH:mm";

    private final OrderParamValidator m_validator;
    private Activity m_activity;
    private final View m_panel;
    private final OrderEntryFieldBase2.Mode m_mode;
    private final TextView m_timeView;
    private Account m_account;
    private Long m_orderTime;

    public ManualOrderController(OrderParamValidator validator, Activity activity, View panel, OrderEntryFieldBase2.Mode mode) {
        m_validator = validator;
        m_activity = activity;
        m_panel = panel;
        m_mode = mode;
        m_timeView = panel != null ? (TextView) panel.findViewById(R.id.text) : null;
        if (panel != null) {
            panel.setOnClickListener(v -> pickTime());
        }
        showTime();
    }

    public OrderEntryFieldBase2.Mode getMode() {
        return m_mode;
    }

    public void setAccount(Account account) {
        m_account = account;
        showTime();
    }

    /** Another account: a time entered for the last one doesn't carry over. */
    public void onAccountChanged(Account account) {
        if (m_account != account) {
            m_orderTime = null;
        }
        setAccount(account);
    }

    /** The time the order carries, in millis; null while none is entered or the account takes no manual orders. */
    public Long getOrder() {
        return m_validator.isValid() ? m_orderTime : null;
    }

    /** The entered time as the screen saves it (restoreOrder takes it back); null when none. */
    public String getOrderTime() {
        return m_orderTime != null ? Long.toString(m_orderTime) : null;
    }

    public void restoreOrder(String time) {
        try {
            m_orderTime = StringUtils.isEmpty(time) ? null : Long.valueOf(time);
        } catch (NumberFormatException e) {
            m_orderTime = null;
        }
        showTime();
    }

    public void destroy() {
        if (m_panel != null) {
            m_panel.setOnClickListener(null);
        }
        m_activity = null;
    }

    private void pickTime() {
        if (m_activity == null || !m_validator.isValid()) {
            return;
        }
        Calendar now = Calendar.getInstance();
        if (m_orderTime != null) {
            now.setTimeInMillis(m_orderTime);
        }
        new TimePickerDialog(m_activity, (picker, hour, minute) -> {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, minute);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            m_orderTime = time.getTimeInMillis();
            showTime();
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    private void showTime() {
        if (m_timeView == null) {
            return;
        }
        String title = ResourceStrings.getString(R.string.MANUAL_ORDER);
        m_timeView.setText(m_orderTime == null ? title
                : title + ": " + new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(m_orderTime)));
    }
}
