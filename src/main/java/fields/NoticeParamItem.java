package fields;

import atws.shared.activity.orders.OrderEntryViewBuilder;

import orderbase.OrderDataHolder;
import orderbase.OrderEntryDataHost;

/**
 * The notice row of the IMPACT order entry screen (its view is the builder's container).
 */
public class NoticeParamItem extends OrderDataHolder {

    public NoticeParamItem(OrderEntryDataHost dataHost, OrderEntryViewBuilder builder) {
        super(dataHost, builder);
    }
}
