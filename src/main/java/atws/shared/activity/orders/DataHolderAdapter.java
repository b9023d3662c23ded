/*
 * Adapts an order-entry data holder to the market-hours filter: hours are enabled only when the
 * holder can edit, and the rules response and extended-hours availability both come straight from
 * the holder.
 */
package atws.shared.activity.orders;

import orders.OrderAvailability;
import orders.OrderRulesResponse;

public class DataHolderAdapter extends atws.shared.activity.orders.MarketHoursFilter {

    public final atws.shared.activity.orders.BaseOrderEntryDataHolder holder;

    public DataHolderAdapter(atws.shared.activity.orders.BaseOrderEntryDataHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean isHoursEnabled() {
        return holder.canEdit();
    }

    @Override
    public OrderRulesResponse getRulesResponse() {
        return holder.getRulesResponse();
    }

    @Override
    public OrderAvailability getMarketHoursRules() {
        // The holder's order-type item is what isAvailableFor checks when deciding whether
        // extended hours are allowed.
        return getHolder().getOrderTypeItem();
    }

    public atws.shared.activity.orders.BaseOrderEntryDataHolder getHolder() {
        return holder;
    }
}
