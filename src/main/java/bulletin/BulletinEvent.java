package bulletin;

/** An event of the bulletin feed that a screen reacts to (a bulletin arrived or the list changed). */
public class BulletinEvent {
    private final String m_type;
    private final BulletinMessage m_message;

    public BulletinEvent(String type, BulletinMessage message) {
        m_type = type;
        m_message = message;
    }

    public String getType() { return m_type; }

    public BulletinMessage getMessage() { return m_message; }
}
