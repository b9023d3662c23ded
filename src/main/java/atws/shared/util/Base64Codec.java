package atws.shared.util;

/**
 * A theme overlay that ThemeUtil lays over the app theme: its one-letter code (the codes of the
 * overlays in use make up ThemeUtil.getExtrasCode) and its style resource.
 */
public final class Base64Codec {
    private final char m_code;
    private final int m_styleId;

    public Base64Codec(char code, int styleId) {
        m_code = code;
        m_styleId = styleId;
    }

    public char code() {
        return m_code;
    }

    public int styleId() {
        return m_styleId;
    }
}
