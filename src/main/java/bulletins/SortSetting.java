package bulletins;

/**
 * A bulletin as the user's storage remembers it: by its id (the last one read).
 */
public class SortSetting {
    private final String m_id;

    public SortSetting(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
