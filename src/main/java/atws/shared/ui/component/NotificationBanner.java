package atws.shared.ui.component;

import atws.app.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.navigation.ServiceLocator;

import atws.shared.app.FyiCounterHandler;

/**
 * A banner on a screen that tells the count of unread notifications (FYIs) while there are any;
 * a tap opens them (when clickable), and a dismissible banner goes for the rest of the screen's
 * life once tapped away. It is built from its layout and tinted with the screen's colour; the
 * screen shows it again in onResume, when the count is read anew.
 */
public class NotificationBanner {
    private final Activity m_activity;
    private final View m_view;
    private final TextView m_text;
    private boolean m_dismissed;
    private boolean m_resumed;

    private NotificationBanner(final Activity activity, int layoutId, final boolean dismissible, boolean clickable, int color) {
        m_activity = activity;
        m_view = LayoutInflater.from(activity).inflate(layoutId, null, false);
        m_view.setBackgroundColor(color);
        View text = m_view.findViewById(R.id.notification_banner_text);
        m_text = text instanceof TextView ? (TextView) text : (m_view instanceof TextView ? (TextView) m_view : null);
        if (clickable) {
            m_view.setOnClickListener(v -> ServiceLocator.getFyiProcessor().openFyi(m_activity, true));
        }
        View dismiss = m_view.findViewById(R.id.banner_dismiss);
        if (dismiss != null) {
            dismiss.setVisibility(dismissible ? View.VISIBLE : View.GONE);
            dismiss.setOnClickListener(v -> {
                m_dismissed = true;
                update();
            });
        }
        m_view.setVisibility(View.GONE);
    }

    public static NotificationBanner create(Activity activity, int layoutId, boolean dismissible, boolean clickable, int color) {
        return new NotificationBanner(activity, layoutId, dismissible, clickable, color);
    }

    public View getView() {
        return m_view;
    }

    /** The screen is in front: the unread count is read and shown. */
    public void onResume() {
        m_resumed = true;
        update();
    }

    /** The screen left the front: the banner shows nothing until it comes back. */
    public void onPause() {
        m_resumed = false;
    }

    private void update() {
        int count = m_resumed && !m_dismissed ? FyiCounterHandler.instance().count() : 0;
        if (m_text != null && count > 0) {
            m_text.setText(m_activity.getString(R.string.NOTIFICATIONS) + ": " + count);
        }
        m_view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
