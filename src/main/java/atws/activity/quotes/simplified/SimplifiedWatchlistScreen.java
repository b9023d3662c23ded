package atws.activity.quotes.simplified;

import control.Record;

import quotes.MarketPage;
import watchlist.QuotesPageManager;

/**
 * Contract a simplified watchlist screen fulfils: adapter, row source, table state, refresh and
 * details display.
 */
public interface SimplifiedWatchlistScreen {

    e7.c_2 getAdapter();

    QuotesPageManager getRowsProvider();

    void onUpdate();

    SimplifiedWatchlistContainerViewState getTable();

    void onRefresh();

    void showDetails(Record row, String title, MarketPage marketPage);
}
