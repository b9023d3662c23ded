package atws.shared.fyi;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import atws.shared.app.FyiCounterHandler;

/** The header's notifications button: its content description tells the count of unread notifications. */
public class TwsNotificationButton extends AppCompatImageView {

    private int m_count;

    public TwsNotificationButton(Context context) {
        super(context);
    }

    public TwsNotificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwsNotificationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Reads the unread count again and shows it. */
    public void updateBadge() {
        m_count = FyiCounterHandler.instance().count();
        setContentDescription(m_count > 0 ? String.valueOf(m_count) : null);
        setActivated(m_count > 0);
    }
}
