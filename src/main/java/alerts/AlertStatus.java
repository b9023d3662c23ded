package alerts;

/**
 * Where an alert stands on the server: waiting to trigger (active), paused (inactive), triggered,
 * or cancelled. The server sends the state as its id.
 */
public enum AlertStatus {
    ACTIVE(0, "active"),
    INACTIVE(1, "inactive"),
    TRIGGERED(2, "triggered"),
    CANCELLED(3, "cancelled");

    private final int m_id;
    private final String m_apiKey;

    AlertStatus(int id, String apiKey) {
        m_id = id;
        m_apiKey = apiKey;
    }

    public int id() {
        return m_id;
    }

    public String getApiKey() {
        return m_apiKey;
    }

    /** The state of this id; null for an id the app does not know. */
    public static AlertStatus getById(int id) {
        for (AlertStatus status : values()) {
            if (status.m_id == id) {
                return status;
            }
        }
        return null;
    }
}
