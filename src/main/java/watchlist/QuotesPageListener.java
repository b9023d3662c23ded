package watchlist;

/**
 * Told when a row of a quotes page got new market data, and when an update of the rows is done.
 */
public interface QuotesPageListener {
    void onRowUpdate(QuoteRow row);

    void onUpdateComplete();
}
