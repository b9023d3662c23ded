package alerts;

/**
 * An alert as the alerts list knows it: its id, name and where it stands (AlertStatus id).
 */
public class AlertSource {
    private final Long m_id;
    private final String m_name;
    private final int m_status;

    public AlertSource(Long id, String name, int status) {
        m_id = id;
        m_name = name;
        m_status = status;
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
}
