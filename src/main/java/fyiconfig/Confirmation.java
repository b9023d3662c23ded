package fyiconfig;

/**
 * The user's setting of one kind of notification (FYI), known by its type code ("TP": trade push,
 * the notice of a filled order): whether the user may change it, and whether it is on.
 */
public class Confirmation {
    private final String m_type;
    private final boolean m_enabled;
    private volatile boolean m_on;

    public Confirmation(String type, boolean enabled, boolean on) {
        m_type = type;
        m_enabled = enabled;
        m_on = on;
    }

    /** The type code. */
    public String getKey() {
        return m_type;
    }

    /** The user may switch this kind on and off. */
    public boolean isEnabled() {
        return m_enabled;
    }

    public boolean isOn() {
        return m_on;
    }

    public void setOn(boolean on) {
        m_on = on;
    }

    /** The user gets notifications of this kind. */
    public boolean isSubscribed() {
        return m_on;
    }

    @Override
    public String toString() {
        return "Confirmation[type=" + m_type + ", enabled=" + m_enabled + ", on=" + m_on + "]";
    }
}
