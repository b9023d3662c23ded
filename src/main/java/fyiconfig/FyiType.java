package fyiconfig;

import java.util.Objects;

/**
 * One setting of a kind of notification (FYI), known by its code: a threshold the user sets within
 * the bounds the service gives (FyiBounds), such as the size of a move that sends a notice.
 */
public final class FyiType {
    private final String m_code;

    public FyiType(String code) {
        m_code = code;
    }

    public String getCode() {
        return m_code;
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
