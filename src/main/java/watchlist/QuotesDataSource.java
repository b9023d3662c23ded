package watchlist;

import java.util.List;

/**
 * The rows of the quotes page on screen, in the order shown.
 */
public interface QuotesDataSource {
    QuotesPage getQuotesPage();

    List<QuoteRow> getRowsList();
}
