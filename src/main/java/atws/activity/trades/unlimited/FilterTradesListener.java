/*
 * Receives trade filter changes; handling a filter reset is optional and does nothing by default.
 */
package atws.activity.trades.unlimited;

import atws.activity.trades.filtertrades.FilterTradesViewModel;

public interface FilterTradesListener {
    void onFilterChanged(FilterTradesViewModel.TradeFilter filter);

    default void onFilterReset() {

    }
}
