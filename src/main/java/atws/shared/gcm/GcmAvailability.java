package atws.shared.gcm;

/**
 * Whether the device can receive push notifications (the push service needs the device's Google
 * services), and when it can't, why (a text for the user).
 */
public final class GcmAvailability {
    private final boolean m_available;
    private final String m_reason;

    public GcmAvailability(boolean available, String reason) {
        m_available = available;
        m_reason = reason;
    }

    public boolean available() {
        return m_available;
    }

    public String reason() {
        return m_reason;
    }
}
