package atws.shared.persistent;

/**
 * The colours of price ticks: regular (up green, down red) or inverse (up red, down green).
 */
public enum TicksColorSchema {
    REGULAR("regular"),
    INVERSE("inverse");

    private final String m_codeName;

    TicksColorSchema(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /** Null for an unknown or missing code. */
    public static TicksColorSchema byCodeName(String codeName) {
        for (TicksColorSchema schema : values()) {
            if (schema.m_codeName.equals(codeName)) {
                return schema;
            }
        }
        return null;
    }
}
