package atws.shared.activity.orders;

import account.AllocationMethods;

import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

/**
 * The data holder of the regular order ticket, as its fields see it: on top of the shared holder
 * state (order, rules, side, modify mode, drop-down mode) it answers which fields the ticket lets
 * the user edit, and takes the user's input that changes more than one field (an amount, a locked
 * time in force). The ticket's concrete holder decides the answers that depend on its panels.
 */
public abstract class OrderEntryDataHolder extends BaseOrderEntryDataHolder {

    public OrderEntryDataHolder(OrderEntryHost host) {
        super(host);
    }

    /** The selected order type; OrderTypeToken.EMPTY while none is selected. */
    public OrderTypeToken getOrderType() {
        return getOrderTypeToken();
    }

    /** True while the ticket modifies a placed order rather than creating one. */
    public boolean isModifying() {
        return isModifyMode();
    }

    public OrderTypeDropDownMode getOrderTypeDropDownMode() {
        return getDropDownMode();
    }

    /** The order type the fields are built for: the selected one. */
    public OrderAvailability resolveOrderType() {
        return getOrderTypeItem();
    }

    public OrderAvailability getSelectedOrderType() {
        return getOrderTypeItem();
    }

    /** The algo parameters of the ticket: active while an algo is available for its order. */
    public AlgoParamsProvider getAlgoParamsProvider() {
        return this::isAlgoAvailable;
    }

    /** An order whose state no longer allows editing shows its fields disabled. */
    public boolean isDisabled() {
        return !canEdit();
    }

    public boolean isEditable() {
        return canEdit() && !isDisplayOnly();
    }

    public abstract boolean isReadOnly();

    /** The order's size takes no decimals: the rules give none (or there are no rules yet). */
    public boolean requiresWholeNumber() {
        OrderRulesResponse rules = getRulesResponse();
        Integer decimals = rules != null ? rules.getSizeDecimals() : null;
        return decimals == null || decimals == 0;
    }

    /** The most the order's size may be: the rules' maximum size; none without rules. */
    public Double getTotalQuantity() {
        OrderRulesResponse rules = getRulesResponse();
        Integer max = rules != null ? rules.getMaxSize() : null;
        return max != null ? max.doubleValue() : null;
    }

    public abstract boolean isOptionsHidden();

    public abstract boolean isFieldEditable(String field);

    public abstract boolean isModifyAllowed();

    public abstract boolean isPriceEnabled();

    public abstract boolean isPriceEditable();

    public abstract boolean isOffsetApplicable();

    public abstract boolean isTrailingApplicable();

    public abstract boolean isQuantityApplicable();

    public abstract boolean isCashQuantity();

    public abstract boolean isPctChangeAllowed();

    public abstract boolean canAllocate();

    public abstract AllocationMethods getAllocationMethod();

    public abstract boolean isMidpriceSupported();

    public abstract boolean hasOrderTypeDropDown();

    public abstract void setOrderTypeDropDownMode(OrderTypeDropDownMode mode, boolean notify, boolean byUser);

    public abstract java.util.List getOrderTypes();

    public abstract boolean isLimitItemVisible(OrderAvailability orderType, OrderDestination destination);

    public abstract boolean isSecondaryItemVisible(OrderAvailability orderType, OrderDestination destination);

    public abstract Double getBid();

    public abstract Double getAsk();

    public abstract Double getEstimateValue();

    public abstract String getAlgoStrategy();

    public abstract String getCurrencyCode();

    public abstract boolean isEditorFocused();

    public abstract CharSequence buildSummaryText(OrderRulesResponse rules, boolean withQuantity, boolean withValue);

    /** Applies an amount the user converted elsewhere (a magnitude, above zero). */
    public abstract void applyAmount(double amount);

    public abstract void onUserInput();

    /** The time in force changed to or from a locked one; prev is the one it had before. */
    public abstract void onLockedTifChanged(boolean locked, OrderDestination prev);
}
