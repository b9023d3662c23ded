package alerts;

import atws.app.R;
import resources.ResourceStrings;

/**
 * Which prices make a price condition trigger: the last trade, the bid and ask, their midpoint,
 * each once or twice in a row; DEFAULT leaves the choice to the server by the contract's kind.
 */
public enum AlertTriggerMethod {
    DEFAULT(0, R.string.TRIGGER_METHOD_DEFAULT),
    DOUBLE_BIDASK(1, R.string.TRIGGER_METHOD_DOUBLE_BIDASK),
    LAST(2, R.string.TRIGGER_METHOD_LAST),
    DOUBLE_LAST(3, R.string.TRIGGER_METHOD_DOUBLE_LAST),
    BID_ASK(4, R.string.TRIGGER_METHOD_BID_ASK),
    LAST_OR_BIDASK(7, R.string.TRIGGER_METHOD_LAST_OR_BIDASK),
    MIDPOINT(8, R.string.TRIGGER_METHOD_MIDPOINT);

    private final int m_key;
    private final int m_nameId;

    AlertTriggerMethod(int key, int nameId) {
        m_key = key;
        m_nameId = nameId;
    }

    public int key() {
        return m_key;
    }

    public String displayName() {
        return ResourceStrings.getString(m_nameId);
    }

    /** The method of this key; DEFAULT for none or a key the app does not know. */
    public static AlertTriggerMethod getByKey(Integer key) {
        if (key != null) {
            for (AlertTriggerMethod method : values()) {
                if (method.m_key == key) {
                    return method;
                }
            }
        }
        return DEFAULT;
    }
}
