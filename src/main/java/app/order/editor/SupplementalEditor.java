package app.order.editor;

import atws.shared.activity.orders.OrderEntryViewBuilder;

import orderbase.OrderDataHolder;
import orderbase.OrderEntryDataHost;

/**
 * The supplemental row of the IMPACT order entry screen (its view is the builder's container).
 */
public class SupplementalEditor extends OrderDataHolder {

    public SupplementalEditor(OrderEntryDataHost dataHost, OrderEntryViewBuilder builder) {
        super(dataHost, builder);
    }
}
