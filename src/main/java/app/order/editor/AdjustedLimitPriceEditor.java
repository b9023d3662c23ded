package app.order.editor;

import atws.shared.activity.orders.OrderEntryContext;
import atws.shared.activity.orders.OrderEntryViewBuilder;

import orderbase.OrderEntryDataHost;

/**
 * The limit price of a ticket whose price follows the order being entered (its context: the
 * contract, side and order the screen shows).
 */
public class AdjustedLimitPriceEditor extends LimitPriceField {
    public AdjustedLimitPriceEditor(OrderEntryDataHost dataHolder, OrderEntryViewBuilder builder, OrderEntryContext context) {
        super(dataHolder, builder);
    }
}
