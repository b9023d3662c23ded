package bulletin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bulletin the server pushes to the user: its text, an optional page with more, the rule that
 * says how it shows (a notice, or a dialog for "ACCOUNT_APPROVED"), a dismiss caption and its links.
 */
public class BulletinMessage {

    /** A link of a bulletin: the caption of its button and the URL it opens. */
    public static class BulletinLink {
        private final String m_caption;
        private final String m_url;

        public BulletinLink(String caption, String url) {
            m_caption = caption;
            m_url = url;
        }

        public String getCaption() { return m_caption; }

        public String getUrl() { return m_url; }
    }

    private final String m_message;
    private final String m_url;
    private final String m_displayRule;
    private final String m_dismissCaption;
    private final List<BulletinLink> m_links;

    public BulletinMessage(String message) {
        this(message, null, null, null, null);
    }

    public BulletinMessage(String message, String url, String displayRule, String dismissCaption, List<BulletinLink> links) {
        m_message = message;
        m_url = url;
        m_displayRule = displayRule;
        m_dismissCaption = dismissCaption;
        m_links = links == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(links));
    }

    public String getMessage() { return m_message; }

    public String getUrl() { return m_url; }

    public String getDisplayRule() { return m_displayRule; }

    public String getDismissCaption() { return m_dismissCaption; }

    public List<BulletinLink> getLinks() { return m_links; }
}
