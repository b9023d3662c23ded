package portal;

import bulletin.BulletinMessage;

/**
 * A bulletin about the user's pending tasks of a portal: its category ("pending_portal_tasks" is shown in a bottom
 * sheet), the portal page and the caption of its link.
 */
public class PendingTasksMessage extends BulletinMessage {
    private final String m_category;
    private final String m_linkCaption;

    public PendingTasksMessage(String message, String url, String category, String linkCaption) {
        super(message, url, null, null, null);
        m_category = category;
        m_linkCaption = linkCaption;
    }

    public String getCategory() {
        return m_category;
    }

    public String getLinkCaption() {
        return m_linkCaption;
    }
}
