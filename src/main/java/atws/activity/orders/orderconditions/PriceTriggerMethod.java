package atws.activity.orders.orderconditions;

import java.util.ArrayList;
import java.util.List;

import atws.app.R;
import resources.ResourceStrings;

/**
 * Which prices make an order's price condition trigger (the last trade, the bid and ask, their
 * midpoint, each once or twice in a row; DEFAULT leaves it to the server by the contract's kind).
 * The code is the condition's triggerMethod (OrderConditionParam), the same codes as the alerts'
 * trigger methods (alerts.AlertTriggerMethod); the id is that code as text, as the price method
 * selector passes it in its arguments and result.
 */
public enum PriceTriggerMethod {
    DEFAULT(0, R.string.TRIGGER_METHOD_DEFAULT),
    DOUBLE_BIDASK(1, R.string.TRIGGER_METHOD_DOUBLE_BIDASK),
    LAST(2, R.string.TRIGGER_METHOD_LAST),
    DOUBLE_LAST(3, R.string.TRIGGER_METHOD_DOUBLE_LAST),
    BID_ASK(4, R.string.TRIGGER_METHOD_BID_ASK),
    LAST_OR_BIDASK(7, R.string.TRIGGER_METHOD_LAST_OR_BIDASK),
    MIDPOINT(8, R.string.TRIGGER_METHOD_MIDPOINT);

    private final int m_code;
    private final int m_nameId;

    PriceTriggerMethod(int code, int nameId) {
        m_code = code;
        m_nameId = nameId;
    }

    public int getCode() {
        return m_code;
    }

    public String getId() {
        return String.valueOf(m_code);
    }

    public String getDisplayName() {
        return ResourceStrings.getString(m_nameId);
    }

    /** The method of this code; DEFAULT for none or a code the app does not know. */
    public static PriceTriggerMethod fromCode(Integer code) {
        if (code != null) {
            for (PriceTriggerMethod method : values()) {
                if (method.m_code == code) {
                    return method;
                }
            }
        }
        return DEFAULT;
    }

    /** The method of this id (its code as text); DEFAULT for none or an unknown one. */
    public static PriceTriggerMethod fromId(String id) {
        if (id != null) {
            for (PriceTriggerMethod method : values()) {
                if (method.getId().equals(id)) {
                    return method;
                }
            }
        }
        return DEFAULT;
    }

    /** The method of a condition's triggerMethod code. */
    public static PriceTriggerMethod fromId(Integer code) {
        return fromCode(code);
    }

    /** The methods of these ids, in their order. */
    public static List<PriceTriggerMethod> fromIds(List<String> ids) {
        List<PriceTriggerMethod> methods = new ArrayList<>();
        for (String id : ids) {
            methods.add(fromId(id));
        }
        return methods;
    }
}
