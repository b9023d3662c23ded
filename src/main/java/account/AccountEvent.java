package account;

/**
 * A note the server attaches to account data for an order (a warning or information with an id that
 * loads its full text). type is its severity: 0 none, 1 information, 2 warning, 3 error.
 */
public class AccountEvent {
    private final String m_id;
    private final int m_type;

    public AccountEvent(String id, int type) {
        m_id = id;
        m_type = type;
    }

    public String getId() {
        return m_id;
    }

    public int getType() {
        return m_type;
    }

    @Override
    public String toString() {
        return "AccountEvent[" + m_id + " type=" + m_type + "]";
    }
}
