package keys;

import java.util.Objects;

/**
 * The key a list page is filtered or selected by (an account, a contract, a searched name): its key text,
 * the title the toolbar shows for it, and whether it selects a subset (an active selection) or not.
 */
public class KeyBase {
    private final String m_key;

    public KeyBase(String key) {
        m_key = key;
    }

    public String getKey() {
        return m_key;
    }

    public String getTitle() {
        return m_key;
    }

    /** The text a list matches its rows against for this key. */
    public String filterText() {
        return getTitle();
    }

    /** A selection narrows the page to what the key names; subclasses that stand for "all" answer false. */
    public boolean isActive() {
        return true;
    }

    public static boolean isActive(KeyBase key) {
        return key != null && key.isActive();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o != null && o.getClass() == getClass() && Objects.equals(m_key, ((KeyBase) o).m_key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), m_key);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_key + "]";
    }
}
