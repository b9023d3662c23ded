package atws.shared.activity.orders;

import orders.OrderTypeToken;

/**
 * How a crypto order ticket shows its amount and quantity for an order type and side: a market
 * buy is placed as a cash amount (amount mode: the amount is edited, the quantity follows it);
 * any other order is placed as a quantity, and its amount is shown read-only.
 */
public enum CryptoDisplayRule {
    CASH_BUY(true, ControlState.EDITABLE),
    QUANTITY(false, ControlState.READ_ONLY);

    /** How the amount field shows. */
    public enum ControlState {
        EDITABLE, READ_ONLY, HIDDEN
    }

    private final boolean m_amountMode;
    private final ControlState m_amountState;

    CryptoDisplayRule(boolean amountMode, ControlState amountState) {
        m_amountMode = amountMode;
        m_amountState = amountState;
    }

    public static CryptoDisplayRule getByOrderTypeAndSide(OrderTypeToken orderType, char side) {
        return side == 'B' && (orderType == OrderTypeToken.MARKET || orderType == OrderTypeToken.DEFAULT) ? CASH_BUY : QUANTITY;
    }

    public static boolean isHidden(ControlState state) {
        return state == ControlState.HIDDEN;
    }

    public boolean isAmountMode() {
        return m_amountMode;
    }

    public ControlState getAmountState() {
        return m_amountState;
    }
}
