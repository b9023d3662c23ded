package orderbase;

import atws.shared.activity.orders.oe2.Oe2EditorType;

import app.contract.SecurityType;

import atws.shared.activity.orders.CryptoDisplayRule;
import atws.shared.activity.orders.OrderEntryViewModel;

import control.Record;

import orders.Order;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.TimeInForce;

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

    /** The order type has a stop price (a stop-limit order). */
    boolean hasStopPrice();

    /** The ticket modifies a working order (its values stay even when out of the rules' range). */
    boolean isModifying();

    boolean isReadOnly();

    /** The ticket shows its compact form (the order's side and contract as rows of their own). */
    boolean isCompact();

    SecurityType getSecurityType();

    OrderRulesResponse getRulesResponse();

    /** How a crypto order shows its amount and quantity; none for other contracts. */
    CryptoDisplayRule getCryptoDisplayRule();

    /** The ticket's kept state: the control the user changed last (quantity or amount). */
    OrderEntryViewModel entryData();

    /** The ticket is in amount mode (the user enters an amount of money). */
    boolean isDirty();

    /** The order's values changed: the ticket shows them again. */
    void refreshDisplay();

    /** Each field tells its listener its value. */
    void notifyRows();

    /** The order shown is locked: its fields keep their values. */
    boolean isOrderLocked();

    /** The user accepted the quantity's disclaimer. */
    boolean isDisclaimerAccepted();

    void setDisclaimerAccepted(boolean accepted);

    /** The order's account is chosen for a combo's leg (OrderUtils.chooseOrderAccount). */
    default boolean getAccountMode() {
        return false;
    }

    /** The order's account choice follows the single sign-on's account. */
    default boolean getAccountScope() {
        return false;
    }

    /** The position the order's account is chosen for; none by default. */
    default String getAccountHint() {
        return null;
    }

    // What the ticket's data holder tells its fields and its editor sheet; neutral by default.

    default boolean canSwitchToAmount() { return false; }

    default String getContextKey() { return null; }

    default void openEditorSheet(Oe2EditorType type) {}

    default Record getCurrentRecord() { return getRecord(); }

    default boolean isOvernightTradingEnabled() { return false; }

    default boolean isCryptoEnabled() { return false; }

    default boolean hasLimitPrice() { return false; }

    default boolean isLimitOrder() { return false; }

    default boolean isStopLimitOrder() { return false; }

    default void refreshEditorDialog() {}

    default OrderRequest buildOrderRecord(String accountMask) { return null; }

    default boolean isOvernightEnabled() { return false; }

    default boolean isSimpleMode() { return false; }

    default void onQuantityModeChanged(boolean amountMode) {}

    default TimeInForce getTimeInForce() { return null; }

    default Double getEstimatedPrice() { return null; }

    default void clearAllEditors() {}

    default void showOrderParameterEditorDialogIfNotShown(Oe2EditorType type) {}

    default void setEditorEnabled(boolean enable, Oe2EditorType type) {}

    default OrderRulesResponse getOrderRulesResponse() { return getRulesResponse(); }

    default Order.ActiveOrder getActiveOrder() { return null; }

    default void publishSummary() {}

    default void resyncEditors() {}
}
