/*
 * Quantity row of the order entry screen: a numeric field that switches between a share quantity
 * and a cash amount and checks the value against the current order rules. Most results depend on
 * the shared holder (account, side, order type, estimate) and on the latest rules from
 * getOrderRules, so they change once onOrderRules arrives. onOrderRules refreshes, in order, the
 * increment, symbol, title and note, estimate line, input type, holder display and slider digits.
 * Each value change goes through setQuantityField, which also refreshes the estimate line.
 * createEditor builds the wheel editor, and the editorCallback listener drives it: it toggles cash
 * mode through the holder's controller and reopens the editor.
 */
package atws.shared.activity.orders;

import app.contract.SecurityType;

import app.ids.StringIds;
import app.ids.ViewIds;

import registry.AppRegistryFactory;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import atws.shared.orders.OrderStatus;
import atws.shared.ui.TwsDisclaimerBottomSheet;
import atws.shared.ui.component.OrderSliderWidget;
import atws.shared.ui.component.SliderHost;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import control.Record;

import fields.FieldDefs;

import resources.ResourceStrings;

import common.StringUtils;

import utils.Logger;

import editor.EditorHost;
import editor.EditorView;
import editor.NumericEntryField;
import editor.WheelEditor;

import account.Account;
import account.AllocationDataHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.atomic.AtomicBoolean;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderEntryMode;
import orders.OrderParamValue;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

public abstract class QuantityParamItem extends NumericEntryField {

    /**
     * When true, clearBlink runs onBlinkStart once on the editor view and then resets the flag.
     */
    public boolean blinkPending;
    public String symbol;
    public String title;
    public String orderTypeText;
    /**
     * Set by createEditor and cleared in onDetach. setTif skips it while it is null.
     */
    public WheelEditor wheelEditor;
    public final TextView estimateView;
    public final TextView noteView;
    public final View infoView;
    public final View disclaimerView;
    public final View taxLotsButton;
    /**
     * Rewritten by estimateQuantity on every call. onFocusLost revalidates only while no estimate
     * has been found.
     */
    public final AtomicBoolean hasEstimate = new AtomicBoolean(false);

    public final OrderEntryState entryState;

    /**
     * Resolved once, when the class is loaded. updateCurrency falls back to it when the rules give
     * no title.
     */
    public static final String defaultTitle = ResourceStrings.getString(StringIds.quantityTitle);

    /**
     * Derived in the constructor from the host record's security type, and UNKNOWN when there is
     * no host or record. Crypto types make this a cash-currency row.
     */
    public SecurityType currencyType;

    public QuantityParamItem(OrderEntryDataHolder orderEntryDataHolder, Activity activity, ArrayList<View> views, View mainView, int tapAreaId,
                      int titleId, int descrId, int fieldId, int leftResId, int estimateViewId,
                      OrderEntryFieldBase.ValueChangeListener changeListener, OrderEntryState orderEntryState) {
        super(orderEntryDataHolder.getEntryHost() != null ? orderEntryDataHolder.getEntryHost().getParentView() : null,
                orderEntryDataHolder, activity, views, mainView, Integer.MAX_VALUE, tapAreaId, titleId,
                descrId, fieldId, leftResId, changeListener);

        entryState = orderEntryState;
        // estimateViewId is optional. An invalid id leaves estimateView null.
        estimateView = StringUtils.isValidId(estimateViewId) ? (TextView) mainView.findViewById(estimateViewId) : null;
        disclaimerView = mainView.findViewById(ViewIds.disclaimerIcon);
        infoView = mainView.findViewById(ViewIds.quantityInfo);

        OrderEntryHost entryHost = getHolder() != null ? getHolder().getEntryHost() : null;
        // Must be assigned before isCashCurrency runs on the next line, because that check reads
        // currencyType.
        currencyType = entryHost != null && entryHost.getRecord() != null ? SecurityType.fromCode(entryHost
                .getRecord().getSecType()) : SecurityType.UNKNOWN;

        boolean cashCurrency = isCashCurrency();
        // The note view is looked up only for crypto rows, and the estimate view is hidden for
        // those rows.
        noteView = cashCurrency ? (TextView) mainView.findViewById(ViewIds.quantityNote) : null;
        BaseUIUtil.setVisibleOrGoneAll(!cashCurrency, estimateView);
        taxLotsButton = mainView.findViewById(ViewIds.taxLotsButton);
        if (taxLotsButton != null) {
            // A tap on the tax-lots button only logs an analytics event.
            taxLotsButton.setOnClickListener(QuantityParamItem::onTaxCloseLotsClick);
        }
    }

    /**
     * True when dollar mode is on or allowed, but never for a crypto row.
     */
    private boolean isCashQtyMode() {
        return (isDollarMode() || isDollarQtyEnabled()) && !isCashCurrency();
    }

    /**
     * Missing decimal places, or null rules, count as 0. Only rules with more than 6 places need
     * decimal input; for example, "8" gives 8 > 6, which is true.
     */
    public static boolean needsDecimalInput(OrderRulesResponse rules) {
        return Logger.parseIntOrDefault(rules != null ? rules.getDecimalPlaces() : null, 0) > 6;
    }

    /**
     * The superclass range check runs first. Only when it passes and rules exist do the four rules
     * checks run, and each must report no block, minimum or restriction. Without rules, the
     * superclass result alone decides.
     */
    private boolean isWithinLimits() {
        Double value = (Double) getValue();
        boolean allowedValue = super.isAllowedValue(value);
        OrderRulesResponse rules = getOrderRules();

        if (allowedValue && rules != null) {
            OrderEntryDataHolder holder = getHolder();
            OrderAvailability availability = holder != null ? holder.getOrderTypeItem() : null;
            Account account = holder != null ? holder.getAccount() : null;
            String algoStrategy = holder != null ? holder.getAlgoStrategy() : null;
            allowedValue = !rules.isAvailabilityBlocked(availability, value) &&
                    !rules.isBelowMinimum(value) &&
                    !rules.isAccountRestricted(account, value, currencyType) &&
                    !rules.isSymbolRestricted(algoStrategy, value);
        }
        return allowedValue;
    }

    private static void onTaxCloseLotsClick(View view) {
        UserSettings.logEvent("tax_close_lots", null, true);
    }

    public static void showDisclaimer(FragmentManager manager, String tag, CharSequence text, View view) {
        TwsDisclaimerBottomSheet.show(manager, tag, text);
    }

    /**
     * Picks the dollar or share increment to match the current mode and falls back to 100 when the
     * rules lack it. Nothing changes until rules have arrived.
     */
    private void updateIncrement() {
        OrderRulesResponse rules = getOrderRules();

        if (rules != null) {

            boolean isDollarMode = getHolder() != null && isDollarMode();

            Integer increment = isDollarMode ? rules.getDollarIncrement() : rules.getShareIncrement();

            if (Logger.isMissing(increment)) {
                increment = 100;
            }

            Logger.debug(String.format("OrderParamItemQty.setupIncrement: %s-> increment=%s", isDollarMode ? "Dollar QTY " : "Shares QTY", increment));

            setIncrement(increment.doubleValue());
        }
    }

    /**
     * Valid only with a holder, with dollar mode either off or allowed, and with the value inside
     * the limits.
     */
    private void updateSubmitState() {
        setValidState(getHolder() != null && (!isDollarMode() || isDollarQtyEnabled()) && isWithinLimits());
    }

    /**
     * Loads a saved order into the row: the account first, then the quantity, which is taken
     * directly when it is a Double and otherwise parsed from its text (an empty string when null).
     * The field stays editable unless the row is editing an existing order, one with a non-null
     * id, whose status is pre-submitted.
     */
    @Override
    public void applyOrder(Object value) {
        Order savedOrder = (Order) value;
        Object orderValue = savedOrder.getValue();

        if (savedOrder.getAccountId() != null) {
            getHolder().getEntryHost().setAccount(AllocationDataHolder.findAccount(savedOrder.getAccountId()));
        }

        setQuantityField(orderValue instanceof Double ? (Double) orderValue : parseValue(orderValue != null ? orderValue.toString() : ""));
        setEditable(
                !isEditing() ||
                        savedOrder.getOrderId() == null ||
                        !OrderStatus.isPreSubmitted(savedOrder.getStatus() != null ? savedOrder.getStatus().toString() : null)
        );

        refreshDisplay();
    }

    /**
     * Null until rules have arrived.
     */
    @Override
    public Integer getIncrementDigits() {
        OrderRulesResponse rules = getOrderRules();
        return rules != null ? rules.getIncrementDigits() : null;
    }

    @Override
    public void updateInputType(EditText editField) {
        OrderEntryDataHolder holder = getHolder();
        OrderEntryHost entryHost = holder != null ? holder.getEntryHost() : null;
        SecurityType secType = entryHost != null && entryHost.getRecord() != null ?
                SecurityType.fromCode(entryHost.getRecord().getSecType()) : SecurityType.UNKNOWN;

        // Decimal input is allowed when the side permits positions for this security type, in
        // cash-only mode, or while the field is empty. Otherwise only whole numbers are accepted.
        if (OrderUtils.isPositionSideAllowed(holder != null ? holder.getSideCode() : null, secType) ||
                isCashOnly() || OrderSliderWidget.isEmptyValue((Double) getValue())) {
            editField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            editField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public boolean isAutoMode() {
        return false;
    }

    @Override
    public int getEditorId() {
        return FieldDefs.QUANTITY.id();
    }

    @Override
    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.QUANTITY;
    }

    @Override
    public int getLayoutResId() {
        return ViewIds.quantityRow;
    }

    public BaseOrderEntryDataHolder.ControlType getControlType() {
        return BaseOrderEntryDataHolder.ControlType.QUANTITY;
    }

    /**
     * A null value gives an empty string. The focused-or-crypto flag and the rules' format go to
     * the rules formatter. An UnknownFormatConversionException from that format falls back to the
     * plain Double text.
     */
    public String formatQuantityText(Double value) {
        if (value == null) {
            return "";
        }

        try {
            View editText = getEditView();
            boolean hasFocus = editText != null && editText.hasFocus() || isCashCurrency();

            OrderRulesResponse rules = getOrderRules();
            return OrderRulesResponse.formatForDisplay(value, hasFocus, symbol, currencyType, rules != null ?
                    rules.getAccountCode() : "", isDollarMode(), getHolder().getSideCode(), false, rules != null ? rules.getFormat() : null);

        } catch (UnknownFormatConversionException EXC) {
            return value.toString();
        }
    }

    @Override
    public void applyValue(Object value) {
        applyQuantity((Double) value);
    }

    /**
     * Gathers availability, account, security type, option presence and symbol presence from the
     * holder and lets OrderUtils decide. A missing record gives a null security type.
     */
    public boolean isDollarQtyEnabled() {
        OrderEntryDataHolder holder = getHolder();
        OrderAvailability availability = holder != null ? holder.getOrderTypeItem() : null;
        Account account = holder != null ? holder.getAccount() : null;
        Record record = holder != null ? holder.getEntryHost().getRecord() : null;
        SecurityType securityType = record != null ? SecurityType.fromCode(record.getSecType()) : null;
        OrderRulesResponse rules = getOrderRules();

        boolean hasOptions = holder != null && holder.optionsPanel != null && holder.optionsPanel.hasOptions();
        boolean hasSymbol = holder != null && StringUtils.isNotEmpty(holder.getEntryHost().getSymbolText());

        return OrderUtils.isCashQuantityModeAllowed(availability, rules, account, securityType, hasOptions, hasSymbol);
    }

    public boolean isCashCurrency() {
        return SecurityType.isCrypto(currencyType);
    }

    @Override
    public String formatDisplay(Object value) {
        return formatQuantityText((Double) value);
    }

    @Override
    public String formatText(Object value) {
        return formatQty((Double) value);
    }

    /**
     * Asks for the effective price from the host record and rules, with no price passed in, and
     * records in hasEstimate whether a value came back.
     */
    public final Double estimateQuantity() {
        OrderEntryDataHolder holder = getHolder();
        OrderEntryHost entryHost = holder != null ? holder.getEntryHost() : null;
        Double value = OrderRulesHelper.effectivePrice(entryHost != null ? entryHost.getRecord() : null,
                null, entryHost != null ? entryHost.getOrderRules() : null);

        hasEstimate.set(!Logger.isNull(value));
        return value;
    }

    /**
     * Dollar mode is read from the holder's dirty flag, so it is false when there is no holder.
     */
    public boolean isDollarMode() {
        BaseOrderEntryDataHolder holder = getHolder();
        return holder != null && holder.isDirty();
    }

    /**
     * False without a holder. Otherwise cash is usable when dollar mode is off or when the account
     * passes either eligibility check.
     */
    public final boolean canUseCash() {

        OrderEntryDataHolder holder = getHolder();
        Account account = holder != null ? holder.getAccount() : null;
        return holder != null && (!isDollarMode() || Account.isEligible(account) || account.isEligibleAccount());
    }

    @Override
    public void onReset() {
        setActive(true);
    }

    /**
     * Converts the current value when the mode switches between shares and cash. A non-null value
     * is applied as is. Otherwise the holder's estimate e (1.0 when missing) is used: shares are
     * amount/e, floored unless fractional mode is on, and cash is qty*e. For example, 1000 in cash
     * at e=30 becomes floor(33.33) = 33 shares.
     */
    public void recalcQuantity(boolean dollarMode, Double value) {

        //update increment of QTY
        updateIncrement();
        if (value != null) {
            setQuantityField(value);
            refreshInputType();
            return;
        }
        // With no current value there is nothing to convert.
        Double qty = (Double) getValue();
        if (Logger.isNull(qty)) {
            return;
        }

        OrderEntryDataHolder holder = getHolder();
        Double estimate = holder != null ? holder.getEstimateValue() : null;
        if (Logger.isNull(estimate)) {
            estimate = 1.0;
        }

        OrderRulesResponse rules = getOrderRules();
        double resultQty;
        Double maxQuantity;

        // converts between share quantity and cash amount using the estimate
        if (!dollarMode) {
            resultQty = isFractionalMode() ? qty / estimate : Math.floor(qty / estimate);
            maxQuantity = getMaxQuantity();
        } else {
            resultQty = qty * estimate;
            Integer dollarIncrement = rules != null ? rules.getDollarIncrement() : null;
            maxQuantity = dollarIncrement != null ? Double.valueOf(dollarIncrement.doubleValue()) : null;
        }

        // Results above the cap are rounded to a multiple of it and never fall below the cap. For
        // example, with cap 100 and a result of 2349: round(23.49)*100 = 2300. A crypto row
        // converting to shares is never capped.
        if ((!isCashCurrency() || dollarMode) && maxQuantity != null && resultQty > maxQuantity) {
            resultQty = Math.max(Math.round(resultQty / maxQuantity.doubleValue()) * maxQuantity.doubleValue(), maxQuantity.doubleValue());
        }

        // A crypto row in share mode keeps the rules' decimal places with HALF_DOWN rounding, so
        // 0.123456 at 4 places becomes 0.1235. Every other result is rounded to a whole number.
        double result = isCashCurrency() && !dollarMode && rules != null ?
                BigDecimal.valueOf(resultQty)
                        .setScale(Logger.parseIntOrDefault(rules.getDecimalPlaces(), 0), RoundingMode.HALF_DOWN).doubleValue() :
                (double) Math.round(resultQty);

        setQuantityField(result);
        refreshInputType();
    }

    /**
     * Only a crypto row with a holder refreshes its title and note here.
     */
    public void refreshDisplay() {
        OrderEntryDataHolder holder = getHolder();
        if (isCashCurrency() && holder != null) {
            updateCurrency(getOrderRules());
        }
    }

    public View getTaxButton() {
        return taxLotsButton;
    }

    /**
     * Outside dollar mode, any row with a holder may auto-adjust. In dollar mode the order type
     * must be available or must allow cash.
     */
    public boolean canAutoAdjust(OrderAvailability type) {
        return getHolder() != null &&
                (!isDollarMode() || OrderAvailability.isAvailable(type) || type.isCashAllowed());
    }

    /**
     * Ignored without a holder, for a disallowed value, or while the editor has focus, so the
     * user's typing is not overwritten. The new quantity comes from
     * OrderUtils.computeRoundedQuantity, fractional only while the holder is not dirty. It is
     * applied and announced only if allowed, and it marks the row dirty unless the holder's
     * control type is NOT_MODIFIED.
     */
    public void onEstimateChanged(Double estimateValue) {

        OrderEntryDataHolder holder = getHolder();
        if (holder == null || !isAllowedValue(estimateValue)) {
            return;
        }

        if (holder.isEditorFocused()) {
            Logger.debug("OrderParamItemQty.onEstimateQuantityChanged: editor has focus, don't refresh estimate");
            return;
        }

        boolean fractionalQty = !holder.isDirty();
        double result = OrderUtils.computeRoundedQuantity(getOrderRules(), holder.getEstimateValue(), fractionalQty, estimateValue);

        if (isAllowedValue(result)) {
            setQuantityField(result);
            if (holder.getControlType() != BaseOrderEntryDataHolder.ControlType.NOT_MODIFIED) {
                markDirty(true);
            }
            notifyUpdated();
        }
    }

    public void onOrderChanged() {
        refreshDisplay();
    }

    /**
     * The info view shows only while the row is disabled. When disabled and the rules need decimal
     * input, the row turns compact. It is also made visible if the currency text is not a valid
     * quantity and cash quantity mode is off.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        super.setEnabledState(enabled);
        View view = infoView;
        if (view != null) {
            view.setVisibility(enabled ? View.GONE : View.VISIBLE);
            if (!enabled && needsDecimalInput(getOrderRules())) {
                setCompact(true);
                if (!OrderUtils.isValidQuantityString(getCurrencyText()) && !isCashQtyMode()) {
                    setVisible(true);
                }
            }
        }
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        updateSubmitState();
    }

    /**
     * Gives the order type text, except in dollar mode with an incomplete holder, where it gives
     * an empty string.
     */
    public final String getCurrencyText() {
        BaseOrderEntryDataHolder holder = getHolder();
        return holder != null && holder.isComplete() || !isDollarMode() ? orderTypeText : "";
    }

    /**
     * In dollar mode the note is the rules' account code; otherwise it is the record's
     * description. Null without a holder or rules.
     */
    public final String getNoteText() {
        OrderEntryDataHolder holder = getHolder();
        OrderRulesResponse rules = getOrderRules();
        String text = null;

        if (holder != null && rules != null) {
            boolean isDollarMode = isDollarMode();
            Record record = holder.getEntryHost().getRecord();
            return isDollarMode ? rules.getAccountCode() : record != null ? record.getDescription() : null;

        }
        return text;
    }

    /**
     * The estimate line shows only for a non-crypto row with restricted account data, a non-null
     * estimate and a supported order type, using text built by the holder. Calling
     * estimateQuantity here also updates hasEstimate.
     */
    public void updateEstimateView() {
        OrderEntryDataHolder holder = getHolder();
        if (holder == null || holder.isDisabled()) {
            BaseUIUtil.setVisibleOrGoneAll(false, estimateView);
            return;
        }

        if (!isCashCurrency() && SecurityType.isRestricted(holder.getAccountData()) && !Logger.isNull(estimateQuantity())
                && OrderTypeToken.isSupported(holder.getOrderTypeToken())) {
            estimateView.setVisibility(View.VISIBLE);
            estimateView.setText(holder.buildSummaryText(getOrderRules(), true, true));
        } else {
            BaseUIUtil.setVisibleOrGoneAll(false, estimateView);
        }
    }

    @Override
    public void onOrderRules(OrderRulesResponse rules) {
        super.onOrderRules(rules);
        updateIncrement();
        // symbol feeds formatQuantityText, so it is stored before the display refreshes that
        // follow.
        symbol = rules.getSymbol();

        updateCurrency(rules);
        updateEstimateView();

        refreshInputType();
        getHolder().refreshDisplay();
        getSliderModel().setDigits(rules.getIncrementDigits());
        refreshDisplay();
    }

    /**
     * Drops the editor reference, runs any pending blink, then clears the holder's row state.
     */
    @Override
    public void onDetach() {
        wheelEditor = null;
        clearBlink();
        getHolder().clearRowsState();
    }

    /**
     * Fires at most once per pending blink, because the flag is cleared right after the blink
     * runs.
     */
    public final void clearBlink() {
        if (blinkPending) {
            onBlinkStart(activity, getEditorView().getView());
            blinkPending = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getHolder().resetModified();
    }

    /**
     * A non-crypto row stores the rules' title and shows it when non-empty. A crypto row shows the
     * cash-buy title only for a buy side ('B') with the default order type. Every other case shows
     * defaultTitle, and the note is refreshed afterwards.
     */
    public void updateCurrency(OrderRulesResponse rules) {
        String currencyText = defaultTitle;

        if (!isCashCurrency()) {
            title = rules != null ? rules.getTitle() : null;
            if (StringUtils.isNotEmpty(title)) {
                currencyText = title;
            }
        } else if ('B' == getHolder().getSideCode() &&
                getHolder().getOrderTypeToken() == OrderTypeToken.DEFAULT) {
            currencyText = ResourceStrings.getString(StringIds.cashBuyTitle);
        }

        getTitleView().setTitle(currencyText);
        updateNote();
    }

    public void updateNote() {
        if (noteView != null) {
            String noteText = getNoteText();
            noteView.setText(StringUtils.nullToEmpty(noteText));
            BaseUIUtil.setVisibleOrGoneAll(StringUtils.isNotEmpty(noteText), noteView);
        }
    }

    /**
     * Every value set through here also re-evaluates the estimate line, so setValue and the
     * recalculation paths keep it in step.
     */
    public void setQuantityField(Double quantity) {
        super.setValue(quantity);
        updateEstimateView();
    }

    public final void refreshInputType() {
        EditText editText = getEditView();
        if (editText != null) {
            updateInputType(editText);
        }
    }

    /**
     * Besides the superclass blink, each blink is logged as an analytics event.
     */
    @Override
    public void onBlinkStart(Activity root, View editorView) {
        super.onBlinkStart(root, editorView);
        AppRegistryFactory.getAppState().getAnalytics().logEvent("CASH_QTY_BLINK");
    }

    /**
     * Does nothing when the layout has no disclaimer icon. Otherwise it shows the icon, and a tap
     * opens the bottom sheet with the given tag and text.
     */
    public void setDisclaimerView(FragmentManager manager, String tag, CharSequence text) {
        if (disclaimerView != null) {
            disclaimerView.setVisibility(View.VISIBLE);
            disclaimerView.setOnClickListener(view -> showDisclaimer(manager, tag, text, view));
        }
    }

    /**
     * The quantity is accepted only when cash use and auto-adjust are both permitted. Otherwise
     * the superclass receives the original value, and resetValue rewrites the current value
     * silently and revalidates.
     */
    public void applyQuantity(Double quantity) {
        OrderEntryDataHolder holder = getHolder();
        OrderAvailability availability = holder != null ? holder.getOrderTypeItem() : null;
        boolean canUseCash = canUseCash();

        if (canUseCash && canAutoAdjust(availability)) {
            super.applyValue(quantity);
        } else {
            super.applyValue((Double) getOriginalValue());
            resetValue();
        }
    }

    @Override
    public boolean supportsCash() {
        return false;
    }

    /**
     * True when fractional quantity is allowed and dollar mode is off. getPrecision and
     * updateInputType depend on it.
     */
    public boolean isCashOnly() {
        return isFractionalMode() && !isDollarMode();
    }

    public boolean isFractionalMode() {
        OrderEntryDataHolder holder = getHolder();
        OrderAvailability availability = holder != null ? holder.getOrderTypeItem() : null;
        Account account = holder != null ? holder.getAccount() : null;
        return OrderUtils.isPercentQuantityAllowed(getOrderRules(), account, availability, currencyType);
    }

    @Override
    public void setValue(Object value) {
        setQuantityField((Double) value);
    }

    /**
     * The cash/shares switch extra comes from isCashQtyMode, while the editor also receives the
     * raw dollar-mode flag and whether the holder is complete. The editor is made non-editable
     * when the rules need decimal input.
     */
    @Override
    public EditorView createEditor(Activity root, Intent initInfo, EditorHost.EditorListener editorListener, ViewGroup v, View selectorButton) {

        OrderEntryDataHolder holder = getHolder();
        boolean cashShareSwitch = isDollarMode();
        boolean cashQtyMode = isCashQtyMode();
        initInfo.putExtra("atws.activity.wheeleditor.qty.cash.shares.switch", cashQtyMode);

        OrderRulesResponse rules = getOrderRules();

        wheelEditor = new WheelEditor(root, initInfo, editorListener, v, selectorButton,
                editorCallback, rules != null ? rules.getAccountCode() : null, cashQtyMode, cashShareSwitch, holder != null && holder.isComplete(), entryState);
        wheelEditor.setText(getCurrencyText(), currencyType.isStock());
        wheelEditor.setEditable(!needsDecimalInput(getOrderRules()));

        return wheelEditor;
    }

    /**
     * Whole numbers unless cash-only, where the rules' decimal places apply (0 when missing).
     */
    @Override
    public int getPrecision() {
        if (!isCashOnly()) {
            return 0;
        }
        OrderRulesResponse rules = getOrderRules();
        return Logger.parseIntOrDefault(rules != null ? rules.getDecimalPlaces() : null, 0);
    }

    /**
     * A null value clears the order type text. An open editor is updated, and onTextChanged fires
     * either way.
     */
    public void setTif(OrderParamValue tif) {
        orderTypeText = tif != null ? tif.getText() : "";
        if (wheelEditor != null) {
            wheelEditor.setText(orderTypeText, currencyType.isStock());
        }
        onTextChanged();
    }

    /**
     * Choosing shares or dollars flips cash mode only when it differs from the current mode, then
     * reopens the editor with fresh slider info for the current value. A picked value dismisses
     * the editor and is passed to the holder as an amount.
     */
    public SliderHost.Listener editorCallback = new SliderHost.Listener() {
        @Override
        public void onSharesSelected() {
            if (isDollarMode()) {
                getHolder().controller.setCashQuantityMode(!isDollarMode());
                showEditor();
            }
        }

        public final void showEditor() {
            Intent settings = new Intent();
            settings.putExtra("atws.activity.wheeleditor.init_info", QuantityParamItem.this.createSliderInfo((Double) QuantityParamItem.this.getValue()));
            boolean cashOnly = isCashQtyMode();
            settings.putExtra("atws.activity.wheeleditor.qty.cash.shares.switch", cashOnly);
            QuantityParamItem.this.wheelEditor.show(settings, QuantityParamItem.this.orderTypeText, cashOnly,
                    QuantityParamItem.this.currencyType.isStock());
        }

        @Override
        public void onDollarSelected() {
            if (!isDollarMode()) {
                getHolder().controller.setCashQuantityMode(!isDollarMode());
                showEditor();
            }
        }

        @Override
        public void onValueSelected(double value) {
            QuantityParamItem.this.wheelEditor.dismiss();
            getHolder().applyAmount(value);
        }

        @Override
        public void dismiss() {
            QuantityParamItem.this.wheelEditor.dismiss();
        }
    };

    @Override
    public Double parseValue(String text) {
        if (StringUtils.contains(text, " ")) {
            return super.parseValue(text);
        }
        return super.parseValue(text);
    }

    /**
     * A null value gives an empty string. Otherwise the rules' format, the currency type and the
     * side shape the text, which is wrapped for bidirectional display.
     */
    @Override
    public String formatQty(Double value) {
        if (value == null) {
            return "";
        }
        OrderRulesResponse rules = getOrderRules();
        String format = rules != null ? rules.getFormat() : null;
        return BaseUIUtil.wrapBidi(
                OrderRulesResponse.formatValueText(value, currencyType, getHolder().getSideCode(),
                        format)).toString();
    }

    /**
     * Revalidation and the estimate line refresh run only while hasEstimate is false.
     */
    public void onFocusLost() {
        if (!hasEstimate.get()) {
            updateSubmitState();
            updateEstimateView();
        }
    }

    /**
     * Writes the current value back silently, then refreshes the input type and the submit state.
     */
    public void resetValue() {
        setValueSilently((Double) getValue());
        refreshInputType();
        updateSubmitState();
    }

    /**
     * Validates the current value against the account, order type and rules and returns the
     * message. An option counts when the options panel has options or submit is enabled. The value
     * is reset silently before returning. Null without rules or a holder.
     */
    public String buildSummary() {
        OrderRulesResponse rules = getOrderRules();
        OrderEntryDataHolder holder = getHolder();

        if (rules != null && holder != null) {
            Double quantity = (Double) getValue();
            OptionsPanelController optionsPanel = holder.optionsPanel;
            boolean hasOption = optionsPanel != null && optionsPanel.hasOptions() || holder.isSubmitEnabled();
            String message = OrderUtils.validateMonetaryValue(quantity, formatQuantityText(quantity),
                    holder.getAccount(), holder.getOrderTypeItem(), rules,
                    isDollarMode(), null,
                    currencyType, hasOption);
            resetValue();
            return message;
        }
        return null;
    }

    /**
     * Never in dollar mode. Otherwise true when the increment digits are missing or are below the
     * max quantity, which counts as 0 when unknown.
     */
    @Override
    public boolean needsTaxWarning() {
        boolean dollarMode = isDollarMode();
        if (dollarMode) {
            return false;
        } else {
            Integer digits = getIncrementDigits();
            double maxQuantity = getMaxQuantity() != null ? getMaxQuantity().doubleValue() : 0.0;
            return Logger.isMissing(digits) || digits.doubleValue() < maxQuantity;
        }
    }
}
