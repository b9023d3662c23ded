package utils;

/** What a text dialog shows: its title and message, and whether it may grow with its text. */
public class DialogParams {
    private final String m_title;
    private final String m_message;
    private boolean m_resizable;

    public DialogParams(String title, String message) {
        this(title, message, false);
    }

    public DialogParams(String title, String message, boolean resizable) {
        m_title = title;
        m_message = message;
        m_resizable = resizable;
    }

    public String getTitle() {
        return m_title;
    }

    public String getMessage() {
        return m_message;
    }

    /** The whole text: the title, then the message on a line of its own. */
    public String getText() {
        if (m_title == null || m_title.isEmpty()) {
            return m_message;
        }
        return m_message == null || m_message.isEmpty() ? m_title : m_title + "\n" + m_message;
    }

    public void setResizable(boolean resizable) {
        m_resizable = resizable;
    }
}
