/*
 * Holds the state behind one order entry form and is itself the list of the form's row fields, so
 * each row loop casts the list to OrderEntryFieldBase2. The host supplies views, the contract, the
 * record and capability answers. The shared OrderEntryViewModel keeps cash quantity mode and the
 * last modified control. Subclasses supply the rules JSON, validation, number parsing, the account
 * and the colour and icon resources. Rules come in through applyRules, which passes the response
 * to every row. Orders come in through applyOrder or applyOrderNoRules, and both end in
 * applyOrderState.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import app.contract.SecurityType;

import atws.app.R;

import resources.ResourceStrings;

import app.ids.StringIds2;
import app.ids.ViewIds;

import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import account.Account;

import atws.shared.orders.OrderStatus;
import atws.shared.ui.component.TwsSlider;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.DismissCallback;

import control.FeatureFlags;
import control.OrderSide;
import control.PriceRule;
import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import messages.InvalidDataException;

import orders.Order;
import orders.OrderAvailability;
import orders.OvernightState;
import orders.OrderDestination;
import orders.OrderEntryMode;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.TimeInForce;

import org.json.JSONObject;

import utils.Logger;

import app.orderentry.impact.ErrorText;

import fields.FieldDefs;

/**
 * Extends a raw ArrayList whose elements every loop below treats as OrderEntryFieldBase2 rows.
 * Adding any other element type makes those loops fail with ClassCastException.
 */
public abstract class BaseOrderEntryDataHolder extends ArrayList implements DismissCallback {
    /**
     * Row kinds, each with a numeric id and a resource label fixed when the class is initialised.
     * The ids run from 0 to 21 with each used once, but not in declaration order. ORDER_TYPE_A,
     * ORDER_TYPE_B, ORDER_TYPE_I and ORDER_TYPE_J share the destination label, so only the id
     * tells them apart.
     */
    public static final OrderEntryMode EMPTY_TYPE =  new OrderEntryMode(0, "");
    public static final OrderEntryMode PRICE =  new OrderEntryMode(1, ResourceStrings.getString(StringIds2.price));
    public static final  OrderEntryMode AUX_PRICE = new OrderEntryMode(2, ResourceStrings.getString(StringIds2.aux_price));
    public static final OrderEntryMode STOP_PRICE = new OrderEntryMode(3, ResourceStrings.getString(StringIds2.stop_price));
    public static final OrderEntryMode TRAIL_AMOUNT = new OrderEntryMode(4, ResourceStrings.getString(StringIds2.trail_amount));
    public static final OrderEntryMode TRAIL_PERCENT = new OrderEntryMode(5, ResourceStrings.getString(StringIds2.trail_percent));
    public static final OrderEntryMode PEG_OFFSET = new OrderEntryMode(18, ResourceStrings.getString(StringIds2.peg_offset));
    public static final OrderEntryMode TRAIL_STOP = new OrderEntryMode(19, ResourceStrings.getString(StringIds2.trail_stop));
    public static final OrderEntryMode QUANTITY = new OrderEntryMode(6, ResourceStrings.getString(StringIds2.quantity));
    public static final OrderEntryMode DISPLAY_SIZE = new OrderEntryMode(7, ResourceStrings.getString(StringIds2.display_size));
    public static final OrderEntryMode ORDER_TYPE_A = new OrderEntryMode(8, ResourceStrings.getString(StringIds2.destination_label));
    public static final OrderEntryMode ORDER_TYPE_B = new OrderEntryMode(21, ResourceStrings.getString(StringIds2.destination_label));
    public static final OrderEntryMode ORDER_TYPE_C = new OrderEntryMode(20, ResourceStrings.getString(StringIds2.order_type_c));
    public static final OrderEntryMode ORDER_TYPE_D = new OrderEntryMode(9, ResourceStrings.getString(StringIds2.order_type_d));
    public static final OrderEntryMode ORDER_TYPE_E = new OrderEntryMode(10, ResourceStrings.getString(StringIds2.order_type_e));
    public static final OrderEntryMode ORDER_TYPE_F = new OrderEntryMode(11, ResourceStrings.getString(StringIds2.order_type_f));
    public static final OrderEntryMode ORDER_TYPE_G = new OrderEntryMode(12, ResourceStrings.getString(StringIds2.order_type_g));
    public static final OrderEntryMode ORDER_TYPE_H = new OrderEntryMode(13, ResourceStrings.getString(StringIds2.order_type_h));
    public static final OrderEntryMode ORDER_TYPE_I = new OrderEntryMode(14, ResourceStrings.getString(StringIds2.destination_label));
    public static final OrderEntryMode ORDER_TYPE_J = new OrderEntryMode(15, ResourceStrings.getString(StringIds2.destination_label));
    public static final OrderEntryMode ORDER_TYPE_K = new OrderEntryMode(16, ResourceStrings.getString(StringIds2.order_type_k));
    public static final OrderEntryMode ORDER_TYPE_L = new OrderEntryMode(17, "");
    /** The time in force row's (RegularTifOrderEntry): none of the ids above is named for it, so it has the next id. */
    public static final OrderEntryMode TIF_MODE = new OrderEntryMode(22, ResourceStrings.getString(R.string.time_in_force));

    /**
     * Static, so every holder shares it; buildSummary puts it above the list when two or more rows
     * are invalid.
     */
    public static final String summaryHeader = ResourceStrings.getString(StringIds2.summary_header);
    public final NestedScrollView scrollView;
    public Order order;
    public SecurityType accountData;
    public final OrderEntryHost host;
    public final OrderEntryViewModel controller;
    public boolean visible;
    public char sideCode;
    public boolean rulesLoaded;
    public PriceRule rules;
    /**
     * Stays null until the first applyRules call; getOvernightState, needsRulesCheck and
     * updateRulesAfterChange all treat null as "no rules yet".
     */
    public OrderRulesResponse rulesResponse = null;
    /**
     * Starts at 1. markAllRowsChecked sets it to 2 and enterModifyMode sets it to 3; other values
     * arrive only through setDataState.
     */
    public int dataState = 1;
    public OrderTypeDropDownMode dropDownMode = OrderTypeDropDownMode.BasicMode;
    private boolean disclaimerAccepted;
    public final OptionsPanelController optionsPanel;
    public final OrderConditionsController conditionsController;
    public  final View optionsView;
    public final View conditionsView;
    /**
     * Static, so one value governs checkVisibility for every holder; at 0 the refresh is posted
     * without delay and nothing is logged.
     */
    public static long visibilityDelayMs = 0;
    public boolean modifyMode;

    /**
     * Returns OrderTypeToken.EMPTY rather than null when the subclass has no order type item, so
     * callers can use the result without a null check.
     */
    public OrderTypeToken getOrderTypeToken() {
        OrderAvailability orderType = getOrderTypeItem();
        return orderType != null ? orderType.token() : OrderTypeToken.EMPTY;
    }

    /**
     * Decided only by whether OrderUtils reports event contracts enabled for the host's contract;
     * isAlgoEligible also requires this.
     */
    public boolean isOrderTypeAllowed() {
        return OrderUtils.isEventContractEnabled(getEntryHost().getContract());
    }

    /**
     * Field order matters: the scroll view is looked up before anything that posts work, and the
     * account type is loaded from the host record before either panel controller is built. Both
     * panel controllers receive this holder while it is still under construction.
     */
    public BaseOrderEntryDataHolder(OrderEntryHost host) {
        this.host = host;
           this.controller = OrderEntryViewModel.getInstance(host.getActivity());
        this.scrollView = (NestedScrollView) host.findViewById(ViewIds.order_scroll);
        loadAccountRecord(host.getRecord());
        optionsView = host.findViewById(ViewIds.options_panel);
        // Stays null when the feature flag is off or the layout has no options panel;
        // attachFragment checks for null before use.
        optionsPanel = FeatureFlags.isOptionsPanelEnabled() && optionsView != null ? new OptionsPanelController(optionsView, host, BaseOrderEntryDataHolder.this) : null;
        conditionsView = host.findViewById(ViewIds.conditions_panel);
        if (FeatureFlags.ORDER_CONDITIONS.isEnabled(true) && conditionsView != null) {
            // The host must be an OrderEntryActivity here or the cast throws ClassCastException,
            // and requireNonNull fails at once with NullPointerException when the activity has no
            // fragment.
            Fragment f = ((OrderEntryActivity)host).getFragment();
            Objects.requireNonNull(f);
            // getViewLifecycleOwner throws IllegalStateException unless the fragment's view
            // already exists, so this holder must be built after that view is created.
            LifecycleOwner viewLifecycleOwner = f.getViewLifecycleOwner();
            OrderConditionsViewModel conditionsViewModel = OrderConditionsViewModel.forPrimary((FragmentActivity) host.getActivity());
            conditionsController = new OrderConditionsController(conditionsView, host, BaseOrderEntryDataHolder.this, OrderConditionsController.DisplayMode.ORDER_ENTRY,
                    conditionsViewModel, viewLifecycleOwner);
        } else {
            conditionsController = null;
        }
    }

    /** Overnight trading by the rules: available when they offer it; null before rules arrive. */
    public OvernightState getOvernightState() {
        // Reads the field once, so the null check and the eligibility query use the same response.
        OrderRulesResponse response = rulesResponse;
        if (response == null) {
            return null;
        }
        return response.isOvernightEligible() ? OvernightState.AVAILABLE : OvernightState.UNAVAILABLE;
    }

    /** The form starts a new order: the stored order goes and no row counts as modified. */
    public void prepareNewOrder() {
        order = null;
        resetModified();
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    /**
     * True only when a non-error response is present and the subclass's OrderRules exist and
     * report overnight info; a missing response, an error response or null rules all give false.
     */
    public boolean needsRulesCheck() {
        OrderRulesResponse rulesResponse = this.rulesResponse;
        if (rulesResponse != null && !rulesResponse.isError()) {
            OrderRules rules = getOrderRules();
            return rules != null && rules.isOvernightInfoAvailable();
        }
        return false;
    }

    /**
     * Marks every row clean and valid, then records NOT_MODIFIED as the last modified control in
     * the shared view model.
     */
    public void resetModified() {
        clearRowsState();
        applyControlType(ControlType.NOT_MODIFIED);
    }

    public boolean canEdit() {
        return getEntryHost().canEdit();
    }

    public void onOrderTypeChanged(Order.ActiveOrder order) {
        getEntryHost().refreshOrderType();
    }

    public OptionsPanelController getOptionsPanel() {
        return optionsPanel;
    }

    public OrderConditionsController getConditionsController() {
        return conditionsController;
    }

    /**
     * Requires both a cancellable order and one that is no longer active; with no order both
     * checks fail and the result is false.
     */
    public boolean isComplete() {
        return isOrderCancellable() && isOrderClosed();
    }

    public boolean isModifyMode() {
        return modifyMode;
    }

    /**
     * False for no order, a null or empty status, or a status equal to the INACTIVE id; any other
     * status counts as live.
     */
    public boolean hasLiveStatus() {
        String statusString = getStatusString();
        return StringUtils.isNotEmpty(statusString) && !StringUtils.equals(OrderStatus.INACTIVE.getId(), statusString);
    }

    /**
     * Returns the order status's string form, or null when either the order or its status is
     * absent.
     */
    public String getStatusString() {
        Order order = getOrder();
        if (order == null) {
            return null;
        }
        Object status = order.status();
        return status != null ? status.toString() : null;
    }

    public boolean isAlgoEligible() {
        return isOrderTypeAllowed() && getEntryHost().isAlgoSupported();
    }

    public OrderTypeDropDownMode getDropDownMode() {
        return dropDownMode;
    }

    public abstract boolean isAlgoAvailable();

    public String getOrderRef() {
        Order order = getOrder();
        return order != null ? order.orderRef() : null;
    }

    public boolean hasOrderValues() {
        return getOrder() != null && getOrder().hasValues();
    }

    /**
     * With a delay of 0 the runnable still goes to the end of the handler's queue when the view is
     * attached; it does not run immediately.
     */
    public void postOrRun(Runnable runnable) {
        runDelayed(runnable, 0);
    }

    /**
     * View.getHandler returns null while the scroll view is not attached to a window. In that case
     * the runnable runs at once on the calling thread and the delay is ignored.
     */
    public void runDelayed(final Runnable runnable, long delayMs) {
        Handler handler = scrollView.getHandler();
        if (handler != null) {
            handler.postDelayed(runnable, delayMs);
        } else {
            runnable.run();
        }
    }

    public PriceRule getRules() {
        return rules;
    }

    /**
     * Posts invalidateRows after the shared delay, and logs only when that delay is non-zero.
     */
    public void checkVisibility() {
        if (visibilityDelayMs != 0) {
            Logger.log("OrderEntryDataHolder.checkVisibility() is posted with " + visibilityDelayMs + "ms delay.");
        }

        runDelayed(this::invalidateRows, visibilityDelayMs);
    }

    public abstract OrderEntryHost getEntryHost();

    public abstract JSONObject buildRulesJson(OrderRulesType type, boolean close);

    /**
     * Asks the host for new rules only when a non-error response is already held; before the first
     * rules arrive, or after an error, nothing happens.
     */
    public void updateRulesAfterChange() {
        OrderRulesResponse rulesResponse = this.rulesResponse;
        if (rulesResponse != null && !rulesResponse.isError()) {
            getEntryHost().updateRules();
        }
    }

    /**
     * Marks each row clean and valid; resetModified calls this before it records NOT_MODIFIED.
     */
    public void clearRowsState() {
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            row.setDirty(false);
            row.setValidState(true);
        }
    }

    /**
     * Any one of four conditions is enough: the always-request flag, a crypto account, a non-empty
     * combo description on the host record, or a rules response that OrderRulesResponse says needs
     * data. hasRecordValue requires the host's record to be non-null.
     */
    public boolean isDataRequired() {
        return FeatureFlags.alwaysRequestData() || isCryptoAccount() || hasRecordValue() || OrderRulesResponse.needsData(getRulesResponse());
    }

    public abstract void refreshDisplay();

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Hook that returns the text unchanged by default; buildSummary passes each row label through
     * it, so an override changes how labels appear in the summary.
     */
    public CharSequence formatRowText(OrderEntryFieldBase2 row, CharSequence displayText) {
        return displayText;
    }

    /**
     * A null type is ignored, so the last modified control in the view model is never cleared this
     * way.
     */
    public void applyControlType(ControlType controlType) {
         if (controlType != null) {
             controller.setLastModifiedControl(controlType);
         }
    }

    /**
     * Returns null, not an empty list, when there is no order or the order has no items;
     * hasOrderItems and hasAllOrderItems accept that through Logger.isEmpty.
     */
    public List getOrderItems() {
        Order order = this.order;
        return order != null && order.hasItems() ? (List) order.items() : null;
    }

    /**
     * Sets the flag first, then switches every row into modify mode and updates its enabled state
     * before the current order is applied again, so applyOrderState sees rows that are already in
     * modify mode.
     */
    public void enterModifyMode() {
        this.modifyMode = true;
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            row.setModifyMode(true);
            row.updateEnabled();
        }
        applyOrder(getOrder());
        setDataState(3);
    }

    /**
     * Despite the name, collects the rows that are shown and whose current value fails
     * isValidValue, in list order; buildSummary reports exactly these rows.
     */
    public final List getEditableRows() {
        List list = new ArrayList();
        for (OrderEntryFieldBase2 orderEntryFieldBase : (Iterable<OrderEntryFieldBase2>) this) {
            if (orderEntryFieldBase.isShown() && !orderEntryFieldBase.isValidValue(orderEntryFieldBase.getCurrentValue())) {
                list.add(orderEntryFieldBase);
            }
        }
        return list;
    }

    public abstract Double parseNumber(String text);

    public void markAllRowsChecked() {
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            row.setChecked(true);
        }
        dataState = 2;
    }

    /**
     * LiveData.getValue returns null until a value has been set, so callers comparing against a
     * ControlType must allow for null.
     */
    public ControlType getControlType() {
        return controller.getLastModifiedControlLiveData().getValue();
    }

    /**
     * Side code 'B' picks the first set of resources and any other side picks the second. For
     * example 'S' gives the disabled icon, the paint colour background, the hint colour progress
     * and the secondary icon text colour.
     */
    public void applySliderStyle(TwsSlider slider) {
        boolean isBuy = 'B' == sideCode;
        int id = isBuy ? getEnabledIconRes() : getDisabledIconRes();
        slider.setThumbIcon(AppCompatResources.getDrawable(slider.getContext(), id));
        slider.setBackgroundPaint(new PaintDrawable(isBuy ? getEnabledBgRes() : getPaintColorRes()));
        slider.setProgressColor(isBuy ? getDisabledBgRes() : getHintColorRes());
        slider.setTextColor(isBuy ? getPrimaryIconRes() : getSecondaryIconRes());
    }

    public abstract Double getDefaultValue();

    public void setVisible(boolean v) {
        visible = v;
        BaseUIUtil.setVisible(scrollView, visible);
    }

    public abstract OrderDataParcelable createParcelable(OrderDataParcelable.ParcelableContext context);

    public void attachFragment(Fragment f) {
        OptionsPanelController optionsPanel = this.optionsPanel;
        if (optionsPanel != null) {
            optionsPanel.setFragment(f);
        }
    }

    /**
     * Reloads from the host's current record on every call, subject to the rule in
     * loadAccountRecord, before returning the type.
     */
    public final SecurityType getAccountData() {
        loadAccountRecord(getEntryHost().getRecord());
        return accountData;
    }
    public abstract OrderRules getOrderRules();

    public void setSideCode(char sideCode) {
        this.sideCode = sideCode;
    }

    public boolean hasOrderItems() {
        return !Logger.isEmpty(getOrderItems());
    }

    public abstract int getPrimaryIconRes();

    public char getSideCode() {
        return sideCode;
    }

    /**
     * Each item must be a FieldDefs.ColumnKey, or the cast throws. Returns false whenever the
     * order has no items, even if the list is empty. Example: order items [a, b] with keys a and b
     * gives true, but keys a and c gives false at c.
     */
    public boolean hasAllOrderItems(List items) {
        List orderItems = getOrderItems();
        if (!Logger.isEmpty(orderItems)) {
            for (Object item : items) {
                if (!orderItems.contains(((FieldDefs.ColumnKey) item).id())) return false;
            }
            return true;
        }
        return false;
    }

    public abstract int getSecondaryIconRes();

    public void setControllerEnabled(boolean enabled) {
        controller.setCashQuantityMode(enabled);
    }

    /**
     * Replaces the held type only when none is held yet or its code is known. A type whose code is
     * not known stays in place on later calls. A null record is passed on as a null code.
     */
    public final void loadAccountRecord(Record rec) {
        SecurityType accountData = this.accountData;
        if (accountData == null || SecurityType.isKnownCode(accountData.code())) {
            this.accountData = SecurityType.fromCode(rec != null ? rec.secType() : null);
        }
    }

    public abstract int getEnabledIconRes();

    public boolean validateAll() {
        return validateFields(false, false, false, false);
    }

    public abstract int getDisabledIconRes();

    public abstract Account getAccount();

    public abstract boolean validateFields(boolean allowEmpty, boolean checkMismatch, boolean checkConflict, boolean checkRulesAvail);

    public abstract int getEnabledBgRes();

    /**
     * When crypto is the default type, every account counts as crypto; otherwise the held account
     * type decides.
     */
    public boolean isCryptoAccount() {
        if (SecurityType.isCryptoDefault()) {
            return true;
        }
        return SecurityType.isCrypto(accountData);
    }

    public abstract int getDisabledBgRes();

    /**
     * Requires the host's record to be non-null; an empty or null combo description gives false.
     */
    public final boolean hasRecordValue() {
        return StringUtils.isNotEmpty(getEntryHost().getRecord().comboDescription());
    }

    public abstract int getPaintColorRes();

    public abstract OrderAvailability getOrderTypeItem();

    public boolean isOrderCancellable() {
        return getOrder() != null && getOrder().isCancellable();
    }

    public abstract int getHintColorRes();

    /** The user accepted the quantity's disclaimer (the impact ticket's toggle). */
    public boolean isDisclaimerAccepted() {
        return disclaimerAccepted;
    }

    public void setDisclaimerAccepted(boolean accepted) {
        disclaimerAccepted = accepted;
    }

    /**
     * Reads the order field directly rather than through getOrder.
     */
    public boolean isOrderLocked() {
        Order order = this.order;
        return order != null && order.isLocked();
    }

    public boolean isRulesVisible() {
        OrderRulesResponse resp = getRulesResponse();
        return resp != null && resp.showRules();
    }

    public boolean hasValidInputs() {
        return getEntryHost().hasValidInputs();
    }

    public  void onDataChanged(boolean dataChanged) {
    }

    /** The form takes edits again; nothing by default. */
    public void onEditingEnabled() {
    }

    public boolean isOrderClosed() {
        return getOrder() != null && !getOrder().isActive();
    }

    public void notifyRows() {
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            row.notifyChanged();
        }
    }

    /**
     * Rows are recreated when any of these holds: algo not available, modify mode, rules not
     * loaded, no order, or an order that cannot be cancelled.
     */
    public boolean shouldRecreateRows() {
        return !isAlgoAvailable() || isModifyMode() || !isRulesLoaded() || getOrder() == null || !getOrder().isCancellable();
    }

    /**
     * Applies an order with rulesOnly false and no rules type, going through applyOrderOptions
     * into applyOrderState with this holder as the item list.
     */
    public void applyOrder(Order order1) {
        applyOrderOptions(order1, false, null);
    }

    public boolean isSubmitEnabled() {
        return getEntryHost().isSubmitEnabled();
    }

    /**
     * Stores the order first, so getOrder already returns it while the host refreshes the order
     * type. Only an Order.ActiveOrder triggers that refresh.
     */
    public void applyOrderState(Order order1, List order2Items, boolean rulesOnly, OrderRulesType rulesType) {
        this.order = order1;
        if (order1 instanceof Order.ActiveOrder) {
            onOrderTypeChanged((Order.ActiveOrder) order1);
        }
    }

    public boolean isDisplayOnly() {
        return getEntryHost().isDisplayOnly();
    }

    public void applyOrderOptions(Order order, boolean rulesOnly, OrderRulesType rulesType) {
        applyOrderState(order, this, rulesOnly, rulesType);
    }

    /** The ticket's kept state (cash quantity mode, the control the user changed last). */
    public OrderEntryViewModel entryData() {
        return controller;
    }

    public boolean isDirty() {
        return controller.isCashQuantityMode();
    }

    public boolean isPreviewOnly() {
        return false;
    }

    /**
     * The response must not be null, because its price rule is read at the end. Side code and
     * response are stored before the rows receive the rules, and rulesLoaded is set before the
     * price rule is read.
     */
    public void applyRules(OrderRulesResponse rules, char sideCode) {
        this.sideCode = sideCode;
        rulesResponse = rules;
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            row.setOrderRules(rules);
        }
        rulesLoaded = true;
        this.rules = rules.priceRule();
    }

    public boolean isOrderPartial() {
        return getOrder() != null && getOrder().isPartiallyFilled();
    }

    public void applyOrderNoRules(Order order) {
        applyOrderState(order, this, false, null);
    }

    /**
     * An order with a non-empty reference is always transmittable. Without one, the host's
     * canTransmit decides, and a null answer counts as false.
     */
    public boolean isTransmittable() {
        if (!StringUtils.isNotEmpty(getOrderRef())) {
            Boolean canTransmit = getEntryHost().canTransmit();
            if (!Logger.booleanValue(canTransmit, false)) {
                return false;
            }
        }
        return true;
    }

    public boolean isRulesLoaded() {
        return rulesLoaded;
    }

    public void onVisibilityChanged(boolean v) {}

    public boolean isSideSupported() {
        return OrderSide.fromCode(getSideCode()).isSupported();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Gathers both problems before throwing, so a single InvalidDataException names every missing
     * item. An invalid order type and a null destination produce both parts in one message; when
     * both are valid nothing is thrown.
     */
    public void validateOrderForm(OrderAvailability orderType, OrderDestination dest) throws InvalidDataException {
        StringBuilder errors = new StringBuilder();
        if (OrderAvailability.isInvalid(orderType)) {
            errors.append(ErrorText.unknownValueText).append(" ").append(ResourceStrings.getString(StringIds2.order_type_label));
        }
        if (dest == null) {
            BaseUIUtil.appendSeparator(errors, ", ");
            errors.append(ErrorText.unknownValueText).append(" ").append(ResourceStrings.getString(StringIds2.destination_label));
        }
        if (errors.length() > 0) {
            throw new InvalidDataException(errors.toString());
        }
    }

    /**
     * Refreshes each row, then invalidates the scroll view so the container is redrawn after the
     * rows change.
     */
    public final void invalidateRows() {
        for (OrderEntryFieldBase2 row : (Iterable<OrderEntryFieldBase2>) this) {
            row.refresh();
        }
        scrollView.invalidate();
    }

    public enum ControlType {
        AMOUNT, QUANTITY, ESTIMATED, NOT_MODIFIED;
    }

    public String getSummaryText() {
        return buildSummary().toString();
    }

    public Order getOrder() {
        return order;
    }

    /**
     * No invalid rows gives an empty builder. A single invalid row gives its hint, or the invalid
     * field format around its label when the hint is empty. Several rows give the header, a
     * newline and the labels one per line. Rows without a delegate callback are skipped; for
     * example, three invalid rows with callbacks produce the header followed by three label lines.
     */
    public StringBuilder buildSummary() {
        StringBuilder builder = new StringBuilder();
        List list = getEditableRows();
        if (!list.isEmpty()) {
            int size = list.size();
            if (size == 1) {
                OrderEntryFieldBase2 entryFieldBase = (OrderEntryFieldBase2) list.get(0);
                OrderFlags.FieldDelegateCallback fieldCallback = entryFieldBase.getDelegateCallback();
                if (fieldCallback != null) {
                    String hint = entryFieldBase.getHint();
                    if (StringUtils.isEmpty(hint)) {
                        builder.append(ResourceStrings.formatString(StringIds2.invalid_field_format, formatRowText(entryFieldBase, fieldCallback.getLabel())));
                    } else {
                        builder.append(hint);
                    }
                }
            } else if (size > 1) {
                builder.append(summaryHeader).append("\n");
                StringBuilder b2 = new StringBuilder();
                for (OrderEntryFieldBase2 b : (List<OrderEntryFieldBase2>) list) {
                    OrderFlags.FieldDelegateCallback fieldCallback = b.getDelegateCallback();
                    if (fieldCallback != null) {
                        BaseUIUtil.appendSeparator(b2, "\n");
                        b2.append(formatRowText(b, fieldCallback.getLabel()));
                    }
                }
                builder.append(b2);
            }
        }
        return builder;
    }

    public OrderRules getRulesValues() {
        OrderRulesResponse rulesResponse = this.rulesResponse;
        return rulesResponse != null ? rulesResponse.orderRules() : null;
    }

    /**
     * Null when there is no order or the order is closed; otherwise the order's type is converted
     * through toOrderTypeToken.
     */
    public OrderTypeToken getOrderTypeFromOrder() {
        return getOrder() != null && !isOrderClosed() ? toOrderTypeToken(getOrder().orderType()) : null;
    }

    /**
     * Accepts a token as it is, an OrderAvailability through its token, and anything else by
     * looking up the code from its string form.
     */
    public static OrderTypeToken toOrderTypeToken(Object o) {
        if (o instanceof OrderTypeToken) {
            return (OrderTypeToken) o;
        }
        return o instanceof OrderAvailability
                ? ((OrderAvailability) o).token()
                : OrderTypeToken.fromCode(StringUtils.asString(o));
    }

    public OrderRulesResponse getRulesResponse() {
        return rulesResponse;
    }

    public int getDataState() {
        return dataState;
    }

    public void setDropDownMode(OrderTypeDropDownMode dropDownMode) {
        this.dropDownMode = dropDownMode;
    }

    /**
     * BasicMode is the holder's default. ibAlgo is true for both algo modes, but isAlgoMarket is
     * true only for the market one, which MarketAwarePriceField checks.
     */
    public enum OrderTypeDropDownMode {
        BasicMode, IbAlgoModeLimit, IbAlgoModeMarket;

        public boolean basic() {
            return this == BasicMode;
        }
        public boolean ibAlgo() {
            return this == IbAlgoModeLimit || this == IbAlgoModeMarket;
        }
        public boolean isAlgoMarket() {
            return this == IbAlgoModeMarket;
        }
    }
}
