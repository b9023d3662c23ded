package closeall;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import atws.app.R;

import closeallmodel.PreviewRequest;

import java.util.Calendar;
import java.util.Locale;

import resources.ResourceStrings;

/**
 * The two times of the close-all-positions screen, each a row of its container that opens a time
 * picker when tapped: when the closing orders go out (none chosen: now, shown as the clock moves)
 * and when those still unfilled are cancelled (none chosen: the end of the day). Both are "HH:mm"
 * and kept across a re-creation by the screen (getOrderTime/getCancelTime).
 */
public class CloseAllTimes {
    private final Activity m_activity;
    private final TextView m_orderView;
    private final TextView m_cancelView;
    private String m_orderTime;
    private String m_cancelTime;
    private TimePickerDialog m_picker;

    public CloseAllTimes(Activity activity, ViewGroup container, String orderTime, String cancelTime) {
        m_activity = activity;
        m_orderTime = orderTime;
        m_cancelTime = cancelTime;
        m_orderView = addRow(container, true);
        m_cancelView = addRow(container, false);
        refresh();
    }

    private TextView addRow(ViewGroup container, boolean orderTime) {
        TextView view = new TextView(m_activity);
        int padding = (int) (12 * m_activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(v -> pick(orderTime));
        container.addView(view);
        return view;
    }

    private void pick(boolean orderTime) {
        String current = orderTime ? m_orderTime : m_cancelTime;
        Calendar now = Calendar.getInstance();
        int hour = current != null ? Integer.parseInt(current.substring(0, 2)) : now.get(Calendar.HOUR_OF_DAY);
        int minute = current != null ? Integer.parseInt(current.substring(3)) : now.get(Calendar.MINUTE);
        pause();
        m_picker = new TimePickerDialog(m_activity, (picker, h, m) -> {
            String time = format(h, m);
            if (orderTime) {
                m_orderTime = time;
            } else {
                m_cancelTime = time;
            }
            refresh();
        }, hour, minute, true);
        m_picker.show();
    }

    private static String format(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /** Shows both times again (an order time of now follows the clock). */
    public void refresh() {
        Calendar now = Calendar.getInstance();
        String orderTime = m_orderTime != null ? m_orderTime
                : ResourceStrings.getString(R.string.close_all_now) + " (" + format(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)) + ")";
        String cancelTime = m_cancelTime != null ? m_cancelTime : ResourceStrings.getString(R.string.close_all_end_of_day);
        m_orderView.setText(ResourceStrings.getString(R.string.close_all_order_time) + ": " + orderTime);
        m_cancelView.setText(ResourceStrings.getString(R.string.close_all_cancel_time) + ": " + cancelTime);
    }

    /** Closes an open time picker (the screen goes to the background). */
    public void pause() {
        if (m_picker != null && m_picker.isShowing()) {
            m_picker.dismiss();
        }
        m_picker = null;
    }

    public void stop() {
        pause();
    }

    public String getOrderTime() {
        return m_orderTime;
    }

    public String getCancelTime() {
        return m_cancelTime;
    }

    /**
     * The chosen times, or null (with a message) when the cancel time is not after the order time
     * (now, when none is chosen).
     */
    public PreviewRequest getPreviewRequest() {
        if (m_cancelTime != null) {
            Calendar now = Calendar.getInstance();
            String orderTime = m_orderTime != null ? m_orderTime : format(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
            if (m_cancelTime.compareTo(orderTime) <= 0) {
                Toast.makeText(m_activity, ResourceStrings.getString(R.string.close_all_bad_times), Toast.LENGTH_LONG).show();
                return null;
            }
        }
        return new PreviewRequest(m_orderTime, m_cancelTime);
    }
}
