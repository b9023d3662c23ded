package fyiconfig;

import java.util.Objects;

/**
 * One setting of a kind of notification (FYI), known by its code: a threshold the user sets within
 * the bounds the service gives (FyiBounds), such as the size of a move that sends a notice.
 */
public final class FyiType {
    private final String m_code;
    private final String m_name;

    public FyiType(String code, String name) {
        m_code = code;
        m_name = name;
    }

    public String getCode() {
        return m_code;
    }

    /** The setting's name as the settings screen shows it. */
    public String getName() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FyiType && Objects.equals(m_code, ((FyiType) o).m_code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_code);
    }

    @Override
    public String toString() {
        return m_code;
    }
}
