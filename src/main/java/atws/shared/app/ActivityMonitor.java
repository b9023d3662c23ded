package atws.shared.app;

/**
 * Whether the session waits for a sign of the user (the idle check): the session's activity marks
 * end the wait.
 */
public class ActivityMonitor {
    private volatile boolean m_active;

    public void setActive(boolean active) {
        m_active = active;
    }

    public boolean isActive() {
        return m_active;
    }
}
