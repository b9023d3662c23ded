package atws.activity.melneno;

/** What a page is sent when the user goes back (JSON text): the page then decides whether to leave. */
public class BackPressMessage {
    private final String m_message;

    public BackPressMessage(String message) {
        m_message = message;
    }

    public String message() {
        return m_message;
    }

    @Override
    public String toString() {
        return m_message;
    }
}
