/*
 * Cash-amount variant of the quantity field. It formats values in AMOUNT display mode, prefers the
 * order's amount string to the inherited raw value, and rejects zero. It shows itself only when
 * the security type supports cash quantity and the crypto display rule does not hide the amount.
 * When asked, it sends a crypto hint to the editor's host.
 */
package app.order.editor;

import common.StringUtils;

import app.contract.SecurityType;

import atws.shared.activity.orders.BaseOrderEntryDataHolder;
import atws.shared.activity.orders.CryptoDisplayRule;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderRulesHelper;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.oe2.Oe2EditorType;
import atws.shared.util.BaseUIUtil;

import orderbase.OrderEntryDataHost;
import orderbase.OrderEditorView;

import java.util.UnknownFormatConversionException;

import orders.OrderRulesResponse;
import orders.Order;

import resources.ResourceStrings;

public class AmountField extends ImpactOrderParamQty {
    public AmountField(OrderEntryDataHost dataHolder, OrderEntryViewBuilder orderEntryViewBuilder) {
        super(dataHolder, orderEntryViewBuilder);
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new SimpleOrderParamItem(Oe2EditorType.AMOUNT, this, builder);
    }

    @Override
    public int getLayoutId() {
        return 2131429488;
    }

    @Override
    public int getInputType() {
        return 0;
    }

    @Override
    public BaseOrderEntryDataHolder.ControlType getControlType() {
        return BaseOrderEntryDataHolder.ControlType.AMOUNT;
    }

    @Override
    public String formatAmount(Double amt, boolean floor) {
        try {
            // A null amount gives an empty string before the data host is consulted.
            if (amt == null) {
                return "";
            }

            final OrderEntryDataHost dataHolder = getDataHost();
            // When the inherited hideCurrency flag is set, null is passed instead of the rules'
            // currency.
            return OrderRulesResponse.formatQuantity(
                    amt, floor,
                    dataHolder.getSecurityType(),
                    dataHolder.getSide(),
                    OrderRulesResponse.QuantityDisplayMode.AMOUNT,
                    "",
                    hideCurrency ? null : getOrderRules().getCurrency());
        } catch (UnknownFormatConversionException e) {
            // If formatting throws, the plain Double text is returned; for example 12.5 gives
            // "12.5".
            return amt.toString();
        }
    }

    /**
     * Updates the visibility of the amount field.
     */
    @Override
    public void refreshState() {
        // The host is told first, then the editor, or the container view when the editor has no
        // view yet. Unlike showCryptoHint, this assumes getEditor is non-null.
        final boolean isAmountVisible = isAmountVisible();

        final OrderEditorView orderEditorView = getEditor();
        getDataHost().setFieldVisible(isAmountVisible, orderEditorView.getEditorType());
        if (orderEditorView.hasView()) {
            orderEditorView.setVisible(isAmountVisible);
        } else {
            BaseUIUtil.setVisible(getContainerView(), isAmountVisible);
        }
    }

    /**
     * Uses the order's amount when it is set.
     */
    @Override
    public Object getRawValue(Order order) {
        final String amount = order.getAmount();
        // A null or empty amount falls back to the inherited raw value; for example "" uses super,
        // while "100" is returned as is.
        return !StringUtils.isNotEmpty(amount)
                ? super.getRawValue(order)
                : amount;
    }

    @Override
    public void showCryptoHint(boolean visible) {
        final OrderEditorView editor = getEditor();
        final OrderEditorView.Host listener = editor != null
                ? editor.getHost()
                : null;

        // The hint is shown only when it is requested and the editor has a host.
        if (visible && listener != null) {
            final String hintText = ResourceStrings.getString(2132082862);

            // A visible value of false does nothing here; no hint is hidden.
            listener.showHint(hintText);
        }
    }

    @Override
    public boolean isSupportsZero() {
        return false;
    }

    public CryptoDisplayRule.ControlState getAmountState() {
        CryptoDisplayRule rule = getDataHost().getCryptoDisplayRule();
        // With no crypto display rule the state is null, and isAmountVisible passes that null to
        // CryptoDisplayRule.isHidden.
        return rule != null ? rule.getAmountState() : null;
    }

    public boolean isAmountVisible() {
        // Both conditions must hold: cash quantity support for the security type, and an amount
        // state that is not hidden.
        return OrderRulesHelper.supportsCashQuantity(getDataHost().getSecurityType())
                && !CryptoDisplayRule.isHidden(getAmountState());
    }
}
