package C7;

/** An in-app message event from the server: its type (e.g. "RATING_WIZARD") and its payload. */
public class InAppMessage {
    private final String m_type;
    private final String m_payload;

    public InAppMessage(String type, String payload) {
        m_type = type;
        m_payload = payload;
    }

    public String getType() { return m_type; }

    public String getPayload() { return m_payload; }
}
