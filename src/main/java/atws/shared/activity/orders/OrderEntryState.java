package atws.shared.activity.orders;

import account.Account;
import app.contract.SecurityType;

/**
 * State queried during order entry. getOrderTemplate returns the security type of the order.
 */
public interface OrderEntryState {
    /**
     * Returns order action.
     */
    public char getSideCode();

    public boolean isValid();

    /**
     * Returns account for this order.
     */
    public Account getAccount();

    public boolean isSubmitEnabled();

    public boolean isPreview();

    public void refreshState();

    public SecurityType getOrderTemplate();

    public boolean isReadOnly();

    /** A new order (not the modification of a placed one). */
    public boolean isNewOrder();

    /** The account holds a position in the order's contract. */
    public boolean isPositionAvailable();

    /** An order for a combination of contracts (legs). */
    public boolean isComboOrder();

    /** An order attached to another (profit taker, stop loss). */
    public boolean isAttachedOrder();

}
