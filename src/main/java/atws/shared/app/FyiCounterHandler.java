package atws.shared.app;

import android.app.Activity;

import app.navigation.ServiceLocator;

/**
 * The count of unread notifications (FYIs). When notifications arrived that must be read first,
 * the first screen in front opens the notifications instead of going on with its start.
 */
public class FyiCounterHandler {

    private static final FyiCounterHandler INSTANCE = new FyiCounterHandler();

    private volatile int m_count;
    private volatile boolean m_mustRead;

    public static FyiCounterHandler instance() {
        return INSTANCE;
    }

    public int count() {
        return m_count;
    }

    /** The server's unread count; mustRead when one of them has to be read before going on. */
    public void setCount(int count, boolean mustRead) {
        m_count = count;
        m_mustRead = mustRead && count > 0;
    }

    /** Opens the notifications when they must be read first; true when it did (the start waits). */
    public boolean handle(Activity activity) {
        if (!m_mustRead) {
            return false;
        }
        m_mustRead = false;
        ServiceLocator.getFyiProcessor().openFyi(activity, true);
        return true;
    }
}
