package feature.fyi.lib.model;

/**
 * One notification (FYI) of the user's list, as the notifications service keeps it: its id, the
 * code of its kind, its title and text, and whether the user has read it.
 */
public class FYINotification {
    private final String m_id;
    private final String m_typeCode;
    private final String m_title;
    private final String m_text;
    private volatile boolean m_read;

    public FYINotification(String id, String typeCode, String title, String text, boolean read) {
        m_id = id;
        m_typeCode = typeCode;
        m_title = title;
        m_text = text;
        m_read = read;
    }

    public String getId() {
        return m_id;
    }

    public String getTypeCode() {
        return m_typeCode;
    }

    public String getTitle() {
        return m_title;
    }

    public String getText() {
        return m_text;
    }

    public boolean isRead() {
        return m_read;
    }

    public void setRead(boolean read) {
        m_read = read;
    }
}
