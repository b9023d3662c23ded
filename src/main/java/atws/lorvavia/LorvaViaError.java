package atws.lorvavia;

/**
 * An error that an IB Key request ended with: its code and the text shown to the user.
 */
public class LorvaViaError {

    private final int m_code;
    private final String m_message;

    public LorvaViaError(int code, String message) {
        m_code = code;
        m_message = message;
    }

    public int getCode() {
        return m_code;
    }

    public String getMessage() {
        return m_message;
    }

    @Override
    public String toString() {
        return m_code + ": " + m_message;
    }
}
