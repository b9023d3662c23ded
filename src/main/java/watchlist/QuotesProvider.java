package watchlist;

import app.quotes.PageTracker;

/**
 * A screen that shows quotes: it hands out the rows it shows and the pages it has.
 */
public interface QuotesProvider {
    QuotesDataSource getQuotesDataSource();

    default QuotesDataSource getQuotesAdapter() {
        return getQuotesDataSource();
    }

    default QuotesPageManager getPageManager() {
        return null;
    }

    default PageTracker getPageTracker() {
        return getPageManager();
    }
}
