package atws.activity.quotes.simplified;

import control.Record;

import kotlinx.coroutines.flow.Flow;

import watchlist.QuotesPage;
import watchlist.QuotesPageManager;

/**
 * Contract a simplified watchlist screen fulfils: adapter, row source, table state, refresh and
 * details display.
 */
public interface SimplifiedWatchlistScreen {

    Flow<SimplifiedWatchlistContainerViewState> getAdapter();

    QuotesPageManager getRowsProvider();

    void onUpdate();

    SimplifiedWatchlistContainerViewState getTable();

    void onRefresh();

    void showDetails(Record row, String title, QuotesPage marketPage);

    /** The add-instrument row was tapped. */
    void onAddInstrument();

    /** A row's metric was tapped: every row shows the next metric (MetricType's order, round). */
    void selectNextMetric();
}
