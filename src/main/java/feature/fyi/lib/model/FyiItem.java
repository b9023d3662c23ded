package feature.fyi.lib.model;

/**
 * One kind of FYI notification, known by its code, with the name and description the settings
 * show, and the text of its latest message that the notifications service pushed to the listeners.
 */
public class FyiItem {
    private final String m_code;
    private final String m_name;
    private final String m_description;
    private final String m_text;

    public FyiItem(String code, String name, String description, String text) {
        m_code = code;
        m_name = name;
        m_description = description;
        m_text = text;
    }

    public String getCode() {
        return m_code;
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    /** The message's text. */
    public String getText() {
        return m_text;
    }

    public String getMessage() {
        return m_text;
    }
}
