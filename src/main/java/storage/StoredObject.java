package storage;

/**
 * An object kept for a later screen (handed over by reference rather than in an intent).
 */
public class StoredObject {
    private final Object m_value;

    public StoredObject(Object value) {
        m_value = value;
    }

    public Object get() {
        return m_value;
    }
}
