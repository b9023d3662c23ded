package melneno;

import org.json.JSONObject;

/** Sees each message the server sends for a server-driven page (of the protocol version it was made for). */
public abstract class MessageHandler {
    private final String m_version;
    private final JSONObject m_state;

    public MessageHandler(String version, JSONObject state) {
        m_version = version;
        m_state = state != null ? state : new JSONObject();
    }

    public String version() {
        return m_version;
    }

    /** What the handler keeps between messages. */
    public JSONObject state() {
        return m_state;
    }

    public abstract void onMessage(JSONObject message);
}
