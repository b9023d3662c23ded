package alerts;

import atws.app.R;
import resources.ResourceStrings;

/**
 * The kinds of condition an alert can wait for, under the type key the server knows them by: a
 * contract's price, a trade of the user, the account's margin cushion, a point in time.
 */
public enum ConditionType {
    CONDITION_PRICE(1, R.string.PRICE),
    CONDITION_TIME(3, R.string.TIME),
    CONDITION_MARGIN(4, R.string.MARGIN),
    CONDITION_TRADE(5, R.string.TRADE),
    CONDITION_UNKNOWN(-1, R.string.UNKNOWN);

    private final int m_key;
    private final int m_nameId;

    ConditionType(int key, int nameId) {
        m_key = key;
        m_nameId = nameId;
    }

    public int key() {
        return m_key;
    }

    public String displayName() {
        return ResourceStrings.getString(m_nameId);
    }

    /** The header of a condition of this kind in a conditions list. */
    public String conditionHeader() {
        return displayName();
    }

    /** Every kind, the unknown one included. */
    public static ConditionType[] getAllTypes() {
        return values();
    }

    /** The kinds an alert made here can hold. */
    public static ConditionType[] getAllSupportedTypes() {
        return new ConditionType[] {CONDITION_PRICE, CONDITION_TIME, CONDITION_MARGIN, CONDITION_TRADE};
    }

    /** The kind of this type key; null for a key the app does not know. */
    public static ConditionType getByKey(int key) {
        for (ConditionType type : values()) {
            if (type.m_key == key) {
                return type;
            }
        }
        return null;
    }
}
