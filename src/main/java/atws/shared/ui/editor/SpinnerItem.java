package atws.shared.ui.editor;

/**
 * A value of a spinner editor's list: the value and the text it shows as.
 */
public class SpinnerItem {
    private final Object m_value;
    private final String m_text;

    public SpinnerItem(Object value, String text) {
        m_value = value;
        m_text = text;
    }

    public Object value() {
        return m_value;
    }

    public String text() {
        return m_text;
    }

    @Override
    public String toString() {
        return m_text;
    }
}
