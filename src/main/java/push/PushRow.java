package push;

import rows.TableRow;

/**
 * One push message in the push list: its id, title and text, and whether it was read.
 */
public class PushRow extends TableRow {
    private final String m_id;
    private final String m_title;
    private final String m_text;
    private boolean m_unread;

    public PushRow(String id, String title, String text, boolean unread) {
        m_id = id;
        m_title = title;
        m_text = text;
        m_unread = unread;
    }

    public String getId() {
        return m_id;
    }

    public String getTitle() {
        return m_title;
    }

    public String getText() {
        return m_text;
    }

    public boolean isUnread() {
        return m_unread;
    }

    public void setUnread(boolean unread) {
        m_unread = unread;
    }

    /** A placeholder row (no message behind it). */
    public boolean isSpecialRow() {
        return placeholder;
    }
}
