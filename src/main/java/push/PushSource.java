package push;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages of the session, latest first. They come from the push service
 * (PushNotifications), which this build does not have, so the list stays empty.
 */
public class PushSource {
    private final List<PushRow> m_rows = new ArrayList<>();
    private boolean m_expandLatestUnread;

    public synchronized List<PushRow> getRows() {
        return new ArrayList<>(m_rows);
    }

    /** The list opens the latest unread message when it shows. */
    public void setExpandLatestUnread(boolean expand) {
        m_expandLatestUnread = expand;
    }

    public boolean isExpandLatestUnread() {
        return m_expandLatestUnread;
    }
}
