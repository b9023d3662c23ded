package app.order.editor;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import atws.app.R;
import atws.shared.activity.orders.BaseOrderEntryDataHolder;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.OrderRulesHelper;
import atws.shared.activity.orders.QuantityParamItem;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import orderbase.OrderDataHolder;
import atws.shared.ui.component.OrderSliderWidget;

import orderbase.OrderEditorView;
import orderbase.OrderEntryDataHost;

import orders.Order;
import orders.OrderRulesResponse;

import resources.ResourceStrings;

import utils.Logger;

/**
 * The impact ticket's quantity field (the amount field, AmountField, is one too): its value is an
 * OrderParamValueHolder of the quantity, shown in its editor; its control type tells the ticket
 * which of the two the user drives (for crypto, QuantityAmountSync works out the other).
 */
public class ImpactOrderParamQty extends OrderDataHolder {
    /** The amount's text shows no currency. */
    public boolean hideCurrency;

    public ImpactOrderParamQty(OrderEntryDataHost dataHost, OrderEntryViewBuilder builder) {
        super(dataHost, builder);
        OrderEditorView editor = getEditor();
        View input = editor != null ? editor.getControlView() : null;
        if (input instanceof EditText) {
            ((EditText) input).setInputType(getInputType());
        }
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new SimpleOrderParamItem(Oe2EditorType.QUANTITY, this, builder);
    }

    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    public BaseOrderEntryDataHolder.ControlType getControlType() {
        return BaseOrderEntryDataHolder.ControlType.QUANTITY;
    }

    public String formatAmount(Double amt, boolean floor) {
        OrderEntryDataHost host = getDataHost();
        return OrderRulesResponse.formatQuantity(amt, floor, host.getSecurityType(), host.getSide(),
                OrderRulesResponse.QuantityDisplayMode.QUANTITY, "", null);
    }

    @Override
    public String formatValue(Object value) {
        Object quantity = value instanceof OrderParamValueHolder ? ((OrderParamValueHolder) value).value : value;
        return quantity instanceof Double ? formatAmount((Double) quantity, false) : super.formatValue(quantity);
    }

    /** The typed text as a quantity; a text that is no number (an empty editor) gives no value, as the ticket reads an empty editor. */
    @Override
    public OrderParamValueHolder findByString(String value) {
        try {
            return new OrderParamValueHolder(Double.valueOf(value.replace(",", "").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The quantity's error, which the ticket's summary and the focused step show: the value is missing or not above zero. */
    @Override
    public String getErrorText() {
        Object value = getHolder() instanceof OrderParamValueHolder ? ((OrderParamValueHolder) getHolder()).value : null;
        return Logger.isInvalidAmount((Number) value) ? ResourceStrings.getString(R.string.INVALID_VALUE) : null;
    }

    /** Shows the value in the editor. */
    @Override
    public void setValue(Object value) {
        super.setValue(value);
        OrderEditorView editor = getEditor();
        if (editor != null) {
            editor.setText(formatValue(value));
        }
    }

    /** The order's value of the field: its quantity. */
    public Object getRawValue(Order order) {
        return order.getQuantity();
    }

    @Override
    public void applyOrderParam(Order order) {
        Object raw = getRawValue(order);
        setValue(raw instanceof String ? findByString((String) raw) : new OrderParamValueHolder(raw));
    }

    /** The crypto hint: the quantity shows none (the amount field does). */
    public void showCryptoHint(boolean visible) {
    }

    public boolean isSupportsZero() {
        return true;
    }

    /** The user may change the value: the field is shown and the ticket is not read-only. */
    public boolean isEditable() {
        OrderEditorView editor = getEditor();
        return editor != null && editor.hasView() && !getDataHost().isReadOnly();
    }

    /** Shows the value and state again; ignoreFocus: even while the user types in it. */
    public void refresh(boolean ignoreFocus) {
        OrderEditorView editor = getEditor();
        View input = editor != null ? editor.getControlView() : null;
        if (ignoreFocus || input == null || !input.hasFocus()) {
            setValue(getHolder());
        }
        refreshState();
        updateVisibility();
    }

    /** Shows the value and state again. */
    public void refresh() {
        refresh(false);
    }

    /** The ticket's amount mode changed: the value shows again. */
    public void setAmountMode(boolean amountMode) {
        refresh(true);
    }

    /** The text the editor shows. */
    public String getValueText() {
        OrderEditorView editor = getEditor();
        return editor != null && editor.getTextView() != null ? editor.getTextView().getText().toString() : "";
    }

    public void setValueText(String text) {
        OrderEditorView editor = getEditor();
        if (editor != null) {
            editor.setText(text);
        }
    }

    /** The unit after the value (shares, a currency), shown in the empty input. */
    public void setSuffixText(String suffix) {
        OrderEditorView editor = getEditor();
        if (editor != null && editor.getTextView() != null) {
            editor.getTextView().setHint(suffix);
        }
    }

    /** The rules came and the user may change the value. */
    public boolean isQuantityOrAmountReady() {
        return getOrderRules() != null && isEditable();
    }

    /** The slider over the value: from zero to the rules' largest size, by their increment. */
    public OrderSliderWidget getSliderWidget() {
        OrderRulesResponse rules = getOrderRules();
        Object value = getHolder() instanceof OrderParamValueHolder ? ((OrderParamValueHolder) getHolder()).value : null;
        Integer max = rules != null ? rules.getMaxSize() : null;
        Integer step = rules != null ? rules.getShareIncrement() : null;
        return new OrderSliderWidget()
                .withPosition(value instanceof Double ? (Double) value : 0)
                .withStep(step != null && step > 0 ? step : 1)
                .withMaximum(max != null ? max : 100);
    }

    /**
     * The field can take a cash amount instead of a quantity (the focused quantity step's amount toggle): the rules give a
     * currency and a cash increment, and the security type takes cash quantities.
     */
    public boolean isAmountSupported() {
        OrderRulesResponse rules = getOrderRules();
        return rules != null && rules.getCurrency() != null && rules.getCashIncrement() != null
                && OrderRulesHelper.supportsCashQuantity(getDataHost().getSecurityType());
    }

    /** The quantity takes more than 6 decimals: its entry needs the disclaimer accepted. */
    public boolean needsDisclaimer() {
        return QuantityParamItem.needsDecimalInput(getOrderRules());
    }
}
