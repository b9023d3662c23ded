package atws.activity.orders.orderconditions;

import java.util.ArrayList;
import java.util.List;

import alerts.AlertTriggerMethod;

/**
 * Which prices make an order's price condition trigger (the last trade, the bid and ask, their
 * midpoint, each once or twice in a row; DEFAULT leaves it to the server by the contract's kind).
 * The code is the condition's triggerMethod (OrderConditionParam), the same codes as the alerts'
 * trigger methods (alerts.AlertTriggerMethod); the id is that code as text, as the price method
 * selector passes it in its arguments and result.
 */
public enum PriceTriggerMethod {
    DEFAULT(AlertTriggerMethod.DEFAULT),
    DOUBLE_BIDASK(AlertTriggerMethod.DOUBLE_BIDASK),
    LAST(AlertTriggerMethod.LAST),
    DOUBLE_LAST(AlertTriggerMethod.DOUBLE_LAST),
    BID_ASK(AlertTriggerMethod.BID_ASK),
    LAST_OR_BIDASK(AlertTriggerMethod.LAST_OR_BIDASK),
    MIDPOINT(AlertTriggerMethod.MIDPOINT);

    /** The alerts' method of the same code and name. */
    private final AlertTriggerMethod m_alertMethod;

    PriceTriggerMethod(AlertTriggerMethod alertMethod) {
        m_alertMethod = alertMethod;
    }

    public int getCode() {
        return m_alertMethod.key();
    }

    public String getId() {
        return String.valueOf(getCode());
    }

    public String getDisplayName() {
        return m_alertMethod.displayName();
    }

    /** The method of this code; DEFAULT for none or a code the app does not know. */
    public static PriceTriggerMethod fromCode(Integer code) {
        if (code != null) {
            for (PriceTriggerMethod method : values()) {
                if (method.getCode() == code) {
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
