package alerts;

import org.json.JSONObject;

/**
 * An alert as the alerts list knows it: its id, name and where it stands (AlertStatus id).
 */
public class AlertSource {
    private final Long m_id;
    private final String m_name;
    private final int m_status;
    private final JSONObject m_definition;

    public AlertSource(Long id, String name, int status) {
        this(id, name, status, null);
    }

    public AlertSource(Long id, String name, int status, JSONObject definition) {
        m_id = id;
        m_name = name;
        m_status = status;
        m_definition = definition;
    }

    /** What the alert does (its conditions and how it tells the user), as the server keeps it; null when not given. */
    public JSONObject getDefinition() {
        return m_definition;
    }

    public Long getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public int getStatus() {
        return m_status;
    }

    public boolean isActive() {
        return m_status == AlertStatus.ACTIVE.id();
    }

    /** The text the list searches besides the title: the alert's name. */
    public String getLabel() {
        return m_name;
    }

    /** The symbol the alert watches; the list knows none (it sorts such alerts first). */
    public String getSymbol() {
        return null;
    }

    /** The alert's order reference: its id, newer alerts have higher ones. */
    public Long getOrderRef() {
        return m_id;
    }

    public boolean getTriggered() {
        return m_status == AlertStatus.TRIGGERED.id();
    }

    /** A triggered alert that can be switched on again; the list knows none. */
    public boolean getRepeatable() {
        return false;
    }

    public boolean isOn() {
        return isActive();
    }

    /** Paused by the user. */
    public boolean isSuspended() {
        return m_status == AlertStatus.INACTIVE.id();
    }

    /** Waiting for the user's action (isPending and not isCompleted); the list knows none. */
    public boolean isPending() {
        return false;
    }

    public boolean isCompleted() {
        return m_status == AlertStatus.TRIGGERED.id() || m_status == AlertStatus.CANCELLED.id();
    }
}
