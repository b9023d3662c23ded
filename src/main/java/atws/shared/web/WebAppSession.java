package atws.shared.web;

/** One load of a web app page: the session id the page runs under and the URL it was loaded from. */
public class WebAppSession {
    private final String m_sessionId;
    private final String m_url;

    public WebAppSession(String sessionId, String url) {
        m_sessionId = sessionId;
        m_url = url;
    }

    public String getSessionId() {
        return m_sessionId;
    }

    public String getUrl() {
        return m_url;
    }
}
