package atws.activity.orders;

import atws.app.R;

import account.Account;
import account.AllocationMethods;

import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryHost;
import atws.shared.activity.orders.OrderEntryManager;

import common.StringUtils;

import control.Record;

import java.util.ArrayList;
import java.util.List;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;

import org.json.JSONObject;

import resources.ResourceStrings;

import utils.NumberUtils;

/**
 * The regular order ticket's form (OrderEditFragment): the rows its fields add to it, and what the
 * ticket chose so far: the order type, account, allocation, algo strategy and time in force. What a
 * field may show or edit follows from the selected order type, the rules the server sent for it
 * and whether a placed order is modified; the quote comes from the host's record.
 */
public class OrderEditDataHolder extends OrderEntryDataHolder {
    public OrderAvailability orderType;
    public Account account;
    public AllocationMethods allocationMethod;
    public String algoStrategy;
    public OrderDestination timeInForce;
    public boolean tifLocked;
    public boolean editorFocused;
    public boolean userEdited;
    public boolean active;

    public OrderEditDataHolder(OrderEntryHost host) {
        super(host);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public OrderEntryHost getEntryHost() {
        return host;
    }

    @Override
    public OrderAvailability getOrderTypeItem() {
        return orderType;
    }

    public void setOrderTypeItem(OrderAvailability orderType) {
        this.orderType = orderType;
        checkVisibility();
    }

    /** The form shows once the rules of its order came. */
    @Override
    public void applyRules(OrderRulesResponse rules, char sideCode) {
        super.applyRules(rules, sideCode);
        setVisible(true);
    }

    /** Algo strategies apply to market orders, or while no order type is chosen yet. */
    @Override
    public boolean isAlgoAvailable() {
        return orderType == null || OrderTypeToken.MARKET.equals(orderType.getToken());
    }

    /**
     * The rules request for the chosen order type, quantity, prices and time in force (from the
     * rows that hold a valid value); null while no order type is chosen.
     */
    @Override
    public JSONObject buildRulesJson(OrderRulesType type, boolean close) {
        if (OrderAvailability.isUnset(orderType)) {
            return null;
        }
        Order order = getOrder();
        Object quantity = order != null ? order.quantity() : null;
        Object cash = isCashQuantity() ? quantity : null;
        String tif = timeInForce != null ? timeInForce.toString() : null;
        OrderRules rules = OrderRules.create(getRules(), type, close, isCashQuantity() ? null : quantity, cash, null,
                orderType.getToken().getCode(), order != null ? order.getLimitPrice() : null, order != null ? order.stopPrice() : null,
                null, null, null, tif, null, null, order != null ? order.getTrailingAmount() : null, null,
                order != null ? order.getOffsetValue() : null);
        return rules.toJson();
    }

    /** Each row shows its value again, enabled as the ticket now allows. */
    @Override
    public void refreshDisplay() {
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            row.setFieldEnabled(isFieldEditable(String.valueOf(row.getTag())));
            row.refresh();
        }
        checkVisibility();
    }

    @Override
    public Double parseNumber(String text) {
        return StringUtils.isEmpty(text) ? null : NumberUtils.parseDoubleOrNull(text);
    }

    /** A new order starts from the quantity of the order it was opened from, if any. */
    @Override
    public Double getDefaultValue() {
        Order order = getOrder();
        Number quantity = order != null ? order.quantity() : null;
        return quantity != null ? quantity.doubleValue() : null;
    }

    @Override
    public OrderDataParcelable createParcelable(OrderDataParcelable.ParcelableContext context) {
        OrderDataParcelable data = getOrder() != null ? OrderDataParcelable.fromOrder(getOrder()) : new OrderDataParcelable();
        data.setSide(String.valueOf(getSideCode()));
        if (orderType != null) {
            data.setOrderType(orderType.getToken().getCode());
        }
        if (account != null) {
            data.setAccount(account.getAccountId());
        }
        if (timeInForce != null) {
            data.setTif(timeInForce.toString());
        }
        return data;
    }

    @Override
    public OrderRules getOrderRules() {
        return getRulesValues();
    }

    @Override
    public int getPrimaryIconRes() {
        return ResourceStrings.getColor(R.color.white);
    }

    @Override
    public int getSecondaryIconRes() {
        return ResourceStrings.getColor(R.color.white);
    }

    @Override
    public int getEnabledIconRes() {
        return R.drawable.material_ic_buy;
    }

    @Override
    public int getDisabledIconRes() {
        return R.drawable.material_ic_sell;
    }

    @Override
    public int getEnabledBgRes() {
        return ResourceStrings.getColor(R.color.impact_buy_diagonal_line);
    }

    @Override
    public int getDisabledBgRes() {
        return ResourceStrings.getColor(R.color.top_panel_positive_text);
    }

    @Override
    public int getPaintColorRes() {
        return ResourceStrings.getColor(R.color.impact_sell_diagonal_line);
    }

    @Override
    public int getHintColorRes() {
        return ResourceStrings.getColor(R.color.top_panel_negative_text);
    }

    /** The chosen account, else the session's default (the host asks this holder for its account). */
    @Override
    public Account getAccount() {
        return account != null ? account : OrderEntryManager.session().getDefaultAccount();
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * True while every shown row holds a valid value; the flags leave out the rows a caller
     * doesn't check: empty rows, and rows that only the rules make valid.
     */
    @Override
    public boolean validateFields(boolean allowEmpty, boolean checkMismatch, boolean checkConflict, boolean checkRulesAvail) {
        if (checkRulesAvail && !isRulesLoaded()) {
            return false;
        }
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            if (!row.isShown()) {
                continue;
            }
            Object value = row.getCurrentValue();
            if (value == null && allowEmpty) {
                continue;
            }
            if (!row.isValidValue(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return isDisplayOnly() || isOrderClosed();
    }

    @Override
    public boolean isOptionsHidden() {
        return getOptionsPanel() == null;
    }

    /** A placed order lets the user change only the fields its order items don't lock. */
    @Override
    public boolean isFieldEditable(String field) {
        if (isReadOnly()) {
            return false;
        }
        List items = getOrderItems();
        return !isModifyMode() || items == null || !items.contains(field);
    }

    @Override
    public boolean isModifyAllowed() {
        Order order = getOrder();
        return order != null && order.isModifiable() && !isOrderLocked();
    }

    @Override
    public boolean isPriceEnabled() {
        return orderType != null && !OrderTypeToken.MARKET.equals(orderType.getToken())
                && !OrderTypeToken.MARKET_ON_CLOSE.equals(orderType.getToken());
    }

    @Override
    public boolean isPriceEditable() {
        return isPriceEnabled() && !isReadOnly();
    }

    @Override
    public boolean isOffsetApplicable() {
        return orderType != null && (OrderTypeToken.RELATIVE.equals(orderType.getToken()) || OrderTypeToken.PEGGED.equals(orderType.getToken()));
    }

    @Override
    public boolean isTrailingApplicable() {
        return orderType != null && (OrderTypeToken.TRAILING_STOP.equals(orderType.getToken())
                || OrderTypeToken.TRAILING_STOP_LIMIT.equals(orderType.getToken()));
    }

    @Override
    public boolean isQuantityApplicable() {
        return !isCashQuantity();
    }

    /** The quantity is an amount of money while the ticket is in cash-quantity mode. */
    @Override
    public boolean isCashQuantity() {
        return isDirty() && (orderType == null || orderType.isCashAllowed());
    }

    @Override
    public boolean isPctChangeAllowed() {
        return isPriceEnabled() && getRules() != null;
    }

    @Override
    public boolean canAllocate() {
        OrderRules rules = getRulesValues();
        return rules != null && rules.allocationSupported();
    }

    @Override
    public AllocationMethods getAllocationMethod() {
        return allocationMethod;
    }

    public void setAllocationMethod(AllocationMethods allocationMethod) {
        this.allocationMethod = allocationMethod;
    }

    @Override
    public boolean isMidpriceSupported() {
        for (Object type : getOrderTypes()) {
            if (OrderTypeToken.MIDPRICE.equals(((OrderAvailability) type).getToken())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasOrderTypeDropDown() {
        return getOrderTypes().size() > 1;
    }

    @Override
    public void setOrderTypeDropDownMode(OrderTypeDropDownMode mode, boolean notify, boolean byUser) {
        setDropDownMode(mode);
        if (byUser) {
            onUserInput();
        }
        if (notify) {
            checkVisibility();
        }
    }

    /** The order types the rules allow, in their order; empty before rules arrive. */
    @Override
    public List getOrderTypes() {
        OrderRulesResponse rules = getRulesResponse();
        List out = new ArrayList();
        if (rules != null && rules.orderTypes() != null) {
            for (OrderAvailability type : rules.orderTypes()) {
                if (type.isAvailable()) {
                    out.add(type);
                }
            }
        }
        return out;
    }

    /** The limit row shows for types with a limit price, and not while the destination is unset. */
    @Override
    public boolean isLimitItemVisible(OrderAvailability orderType, OrderDestination destination) {
        if (orderType == null || OrderDestination.isNoneDestination(destination)) {
            return false;
        }
        OrderTypeToken token = orderType.getToken();
        return OrderTypeToken.LIMIT.equals(token) || OrderTypeToken.STOP_LIMIT.equals(token)
                || OrderTypeToken.LIMIT_ON_CLOSE.equals(token) || OrderTypeToken.TRAILING_STOP_LIMIT.equals(token);
    }

    /** The use-algo row shows while an algo is available for the order, and not while the destination is unset. */
    @Override
    public boolean isSecondaryItemVisible(OrderAvailability orderType, OrderDestination destination) {
        return orderType != null && !OrderDestination.isNoneDestination(destination) && isAlgoAvailable();
    }

    @Override
    public Double getBid() {
        Record record = host.getRecord();
        return record != null ? NumberUtils.parseDoubleOrNull(record.bid()) : null;
    }

    @Override
    public Double getAsk() {
        Record record = host.getRecord();
        return record != null ? NumberUtils.parseDoubleOrNull(record.ask()) : null;
    }

    /** The order's value at the side's price: quantity times the ask for a buy, the bid for a sell. */
    @Override
    public Double getEstimateValue() {
        Double quantity = getDefaultValue();
        Double price = getSideCode() == 'S' ? getBid() : getAsk();
        return quantity != null && price != null ? quantity * price : null;
    }

    @Override
    public String getAlgoStrategy() {
        return algoStrategy;
    }

    public void setAlgoStrategy(String algoStrategy) {
        this.algoStrategy = algoStrategy;
    }

    @Override
    public String getCurrencyCode() {
        OrderRulesResponse rules = getRulesResponse();
        if (rules != null && StringUtils.isNotEmpty(rules.getCurrency())) {
            return rules.getCurrency();
        }
        Record record = host.getRecord();
        return record != null ? record.currency() : null;
    }

    @Override
    public boolean isEditorFocused() {
        return editorFocused;
    }

    public void setEditorFocused(boolean editorFocused) {
        this.editorFocused = editorFocused;
    }

    /** "Buy 10 Limit ... (value)": the side, the quantity when asked for, the order type and the value. */
    @Override
    public CharSequence buildSummaryText(OrderRulesResponse rules, boolean withQuantity, boolean withValue) {
        StringBuilder sb = new StringBuilder(getSideCode() == 'S' ? ResourceStrings.getString(R.string.SELL) : ResourceStrings.getString(R.string.BUY));
        Double quantity = getDefaultValue();
        if (withQuantity && quantity != null) {
            sb.append(' ').append(rules != null ? rules.formatPrice(quantity) : String.valueOf(quantity));
        }
        if (orderType != null) {
            sb.append(' ').append(orderType.getToken().getDisplayName());
        }
        Double value = getEstimateValue();
        if (withValue && value != null) {
            sb.append(" (").append(rules != null ? rules.formatPrice(value) : String.valueOf(value)).append(')');
        }
        return sb;
    }

    /** The amount goes to the quantity row while the ticket is in cash-quantity mode. */
    @Override
    public void applyAmount(double amount) {
        setControllerEnabled(true);
        Order order = getOrder();
        if (order != null) {
            order.set("quantity", Math.abs(amount));
        }
        onUserInput();
        refreshDisplay();
    }

    @Override
    public void onUserInput() {
        userEdited = true;
        updateRulesAfterChange();
    }

    /** A locked time in force keeps the ticket's choice; unlocking returns to the previous one. */
    @Override
    public void onLockedTifChanged(boolean locked, OrderDestination prev) {
        tifLocked = locked;
        if (!locked && prev != null) {
            timeInForce = prev;
        }
        checkVisibility();
    }
}
