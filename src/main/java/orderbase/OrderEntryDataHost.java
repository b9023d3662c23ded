package orderbase;

import atws.shared.activity.orders.oe2.Oe2EditorType;

import control.Record;

/**
 * The order ticket that holds the order's fields (OrderDataHolder): the contract and side the
 * order is for, and what it tells its fields (which are shown, required, locked or read-only).
 */
public interface OrderEntryDataHost {

    Record getRecord();

    char getSide();

    /** The field of the editor type is shown (or hidden) on the ticket. */
    void setFieldVisible(boolean visible, Oe2EditorType type);

    boolean isAccountLocked();

    boolean isLimitPriceMandatory();

    boolean isLimitPriceShown();

    /** The ticket modifies a working order (its values stay even when out of the rules' range). */
    boolean isModifying();

    boolean isReadOnly();

    /** The ticket shows its compact form (the order's side and contract as rows of their own). */
    boolean isCompact();
}
