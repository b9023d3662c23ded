/*
 * Limit price field built on the shared price logic. It reads the order's limit price, asks the
 * host whether the price is mandatory and shown, and turns typed text into price info through the
 * rules' price rule.
 */
package app.order.editor;

import common.StringUtils;

import atws.shared.activity.orders.BaseOrderEntryDataHolder;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import fields.FieldDefs;

import orderbase.OrderEntryDataHost;

import orders.Order;
import orders.OrderEntryMode;
import orders.OrderRulesResponse;

public class LimitPriceField extends AbstractPriceField {
    public LimitPriceField(OrderEntryDataHost dataHolder, OrderEntryViewBuilder orderEntryViewBuilder) {
        super(dataHolder, orderEntryViewBuilder);
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new LimitPriceEditor(Oe2EditorType.LIMIT_PRICE, this, builder);
    }

    @Override
    public int getHelpId() {
        return FieldDefs.LIMIT_PRICE.id();
    }

    @Override
    public OrderEntryMode getDataType() {
        return BaseOrderEntryDataHolder.PRICE;
    }

    @Override
    public int getLayoutId() {
        return 2131429492;
    }

    /** The order's price this field shows. */
    public Object getOrderPrice(Order order) {
        return order.getLimitPrice();
    }

    @Override
    public void applyOrderParam(Order order) {
        final Object value = getOrderPrice(order);
        // A Double becomes price info directly, while anything else goes through findByString; a
        // null value becomes "" and so Double.MAX_VALUE.
        setValue(value instanceof Double
                ? new OrderParamValueHolder(getOrderRules().getPriceRule().createPriceOrNull((Double) value))
                : findByString(value != null ? value.toString() : ""));
    }

    /** The order shown changed (its quantity): the price shows again. */
    public void updateFromOrderDisplay() {
        // Re-applies the current holder so the text is formatted again with the current focus and
        // userEdited state.
        setPriceHolder((OrderParamValueHolder) getHolder());
    }

    public void hideEditor() {
        // The host is told first, then the editor itself is hidden.
        getDataHost().setFieldVisible(false, Oe2EditorType.LIMIT_PRICE);
        getEditor().setVisible(false);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    @Override
    public boolean isPriceRequired() {
        return getDataHost().isLimitPriceMandatory();
    }

    @Override
    public boolean isPriceOptional() {
        return getDataHost().isLimitPriceShown();
    }

    @Override
    public OrderParamValueHolder findByString(String value) {
        final OrderRulesResponse orderRules = getOrderRules();
        final Double price = StringUtils.isNotEmpty(value)
                ? OrderUtils.parsePrice(StringUtils.normalize(value), getOrderRules())
                : Double.MAX_VALUE;
        return new OrderParamValueHolder(orderRules.getPriceRule().createPriceOrNull(price));
    }
}
