/*
 * Names the special rows of an order drop-down by their display text and gives each a fixed id, so
 * a chosen label can be mapped back to its row kind. The display texts are read once, when the
 * enum is initialised.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import orders.OrderTypeToken;
import orders.TimeInForce;

enum DropDownRowType {
    NORMAL(0, ""),
    IBOT_KEY(1, OrderTypeToken.IBOT.displayName()),
    TIF_ORTH(2, TimeInForce.ORTH.getDescription()),
    EDIT_PRESET(3, OrderTypeToken.EDIT_PRESET.displayName()),
    DECISION_MAKER(4, DecisionMakerController.DECISION_MAKER.getName()),
    MIDPRICE(5, OrderTypeToken.MIDPRICE.displayName()),
    TIF_USE_ALGO(6,TimeInForce.USE_ALGO.getDescription()),
    ORDER_TYPE_IBALGO(7, OrderTypeToken.IB_ALGO.displayName()),
    ;

    private final int m_id;
    private final String m_displayString;

    DropDownRowType(int id, String displayString) {
        m_id = id;
        m_displayString = displayString;
    }

    /**
     * Linear search for an exact text match; when no text matches it returns NORMAL, so callers
     * never receive null.
     */
    public static DropDownRowType getByDisplayName(String name) {
        for (DropDownRowType type: values()) {
            if (StringUtils.equals(type.displayString(), name)) {
                return type;
            }
        }
        return NORMAL;
    }

    public String displayString() {
        return m_displayString;
    }

    public int id() {
        return m_id;
    }
}
