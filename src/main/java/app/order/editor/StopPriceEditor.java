package app.order.editor;

import atws.shared.activity.orders.BaseOrderEntryDataHolder;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import orderbase.OrderEntryDataHost;

import orders.Order;
import orders.OrderEntryMode;

/**
 * The stop price of a stop-limit order: a price field (parsed and checked as the limit price) that
 * shows, and is required, only while the ticket's order type has a stop price.
 */
public class StopPriceEditor extends LimitPriceField {
    public StopPriceEditor(OrderEntryDataHost dataHolder, OrderEntryViewBuilder builder) {
        super(dataHolder, builder);
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new LimitPriceEditor(Oe2EditorType.STOP_PRICE, this, builder);
    }

    @Override
    public OrderEntryMode getDataType() {
        return BaseOrderEntryDataHolder.STOP_PRICE;
    }

    @Override
    public Object getOrderPrice(Order order) {
        return order.stopPrice();
    }

    @Override
    public boolean isPriceRequired() {
        return getDataHost().hasStopPrice();
    }

    @Override
    public boolean isPriceOptional() {
        return getDataHost().hasStopPrice();
    }
}
