package atws.shared.persistent;

/**
 * A user's answer to the delayed market data offer, for one session token: whether delayed data
 * may be shown.
 */
public class DataAvailabilityEntry {
    /** The answer for a storage that allows delayed data by default. */
    public static final DataAvailabilityEntry DEFAULT_ENTRY = new DataAvailabilityEntry("", "", true);

    private final String m_user;
    private final String m_token;
    private final boolean m_available;

    public DataAvailabilityEntry(String user, String token, boolean available) {
        m_user = user;
        m_token = token;
        m_available = available;
    }

    public String getKey() {
        return m_user;
    }

    public String getToken() {
        return m_token;
    }

    public boolean isAvailable() {
        return m_available;
    }

    public boolean matches(String user, String token) {
        return m_user.equals(user) && m_token.equals(token);
    }
}
