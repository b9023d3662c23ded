package account;

/**
 * How an allocation order shares its quantity among the accounts of a group; the server names a
 * method by its one-letter key.
 */
public enum AllocationMethods {
    INVALID('\0', ""),
    AvailableEquity('A', "Available Equity"),
    EqualQuantity('E', "Equal Quantity"),
    NetLiq('N', "Net Liquidation Value"),
    PctChange('P', "Percent Change"),
    Ratio('R', "Ratio");

    private final char m_key;
    private final String m_displayValue;

    AllocationMethods(char key, String displayValue) {
        m_key = key;
        m_displayValue = displayValue;
    }

    public char getKey() {
        return m_key;
    }

    public String getDisplayValue() {
        return m_displayValue;
    }

    /** The method of a key; null for an unknown key. */
    public static AllocationMethods findByKey(char key) {
        for (AllocationMethods method : values()) {
            if (method != INVALID && method.m_key == key) {
                return method;
            }
        }
        return null;
    }

    /** The method named by its key, its name or its display text; null when none matches. */
    public static AllocationMethods findByString(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (AllocationMethods method : values()) {
            if (method != INVALID && (method.name().equalsIgnoreCase(text) || method.m_displayValue.equalsIgnoreCase(text))) {
                return method;
            }
        }
        return text.length() == 1 ? findByKey(text.charAt(0)) : null;
    }
}
