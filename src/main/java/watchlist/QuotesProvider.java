package watchlist;

/**
 * A screen that shows quotes and hands out the rows it shows.
 */
public interface QuotesProvider {
    QuotesDataSource getQuotesDataSource();
}
