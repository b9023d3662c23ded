package timezone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.activity.base.ChartTimeZoneType;
import atws.shared.chart.ChartTimeZoneUtils;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;

/**
 * The hint over a contract's chart that says which time zone the chart's times are in (the
 * exchange's or the user's own), with an action that opens the setting and one that closes the
 * hint. It shows until the user closes it, picks a time zone himself or hides it until the next
 * login, and never over a restricted chart. The listener hears when it shows and closes.
 */
public class TimeZoneControl {

    public interface Listener {
        void onTimeZoneHintShown();

        /** The user closed the hint. */
        void onTimeZoneHintClosed();

        /** The user asked for the time zone setting from the hint. */
        void onTimeZoneHintDismissed();
    }

    private final ViewGroup m_container;
    private final Listener m_listener;
    private final String m_exchangeText;
    private final String m_localText;
    private final TextView m_message;
    private boolean m_shown;

    /**
     * @param exchangeText the hint while charts show the exchange's time
     * @param localText the hint while charts show the user's own time
     * @param settingText the action that opens the time zone setting
     * @param closeText the action that closes the hint
     */
    public TimeZoneControl(View container, Listener listener, String exchangeText, String localText, String settingText, String closeText) {
        m_container = (ViewGroup) container;
        m_listener = listener;
        m_exchangeText = exchangeText;
        m_localText = localText;

        LinearLayout row = new LinearLayout(container.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        m_message = new TextView(container.getContext());
        row.addView(m_message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView setting = new TextView(container.getContext());
        setting.setText(settingText);
        setting.setOnClickListener(v -> m_listener.onTimeZoneHintDismissed());
        row.addView(setting);
        TextView close = new TextView(container.getContext());
        close.setText(closeText);
        close.setOnClickListener(v -> m_listener.onTimeZoneHintClosed());
        row.addView(close);
        m_container.addView(row);
        m_container.setVisibility(View.GONE);
    }

    /** Shows the hint (with the text of the current time zone) when it is due, else hides it. */
    public void refresh(boolean restrictedChart) {
        if (restrictedChart || !isDue()) {
            hide();
            return;
        }
        m_message.setText(ChartTimeZoneUtils.getType() == ChartTimeZoneType.EXCHANGE ? m_exchangeText : m_localText);
        m_container.setVisibility(View.VISIBLE);
        if (!m_shown) {
            m_shown = true;
            m_listener.onTimeZoneHintShown();
        }
    }

    /** The hint after the user closed it (or opened the setting from it): gone unless still due. */
    public void dismiss(boolean restrictedChart) {
        refresh(restrictedChart);
    }

    private void hide() {
        m_container.setVisibility(View.GONE);
        m_shown = false;
    }

    /** Not closed by the user, not hidden until the next login, and the user has not picked a time zone. */
    private static boolean isDue() {
        PersistentState state = UserPersistentStorage.getStorageApi();
        return state != null && !state.isActive() && !state.isSecure() && !state.isNotify();
    }
}
