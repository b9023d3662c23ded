package fx;

/**
 * The last error of the currency conversion (a rate the server could not give, a conversion it refused),
 * shown in the converter's rate label until a rate arrives again.
 */
public final class ConversionInfo {
    public static final ConversionInfo INSTANCE = new ConversionInfo();

    private volatile String m_error;

    private ConversionInfo() {
    }

    public boolean hasError() {
        return m_error != null;
    }

    public String getError() {
        return m_error;
    }

    public void setError(String error) {
        m_error = error;
    }

    public void clearError() {
        m_error = null;
    }
}
