package watchlist;

import java.util.List;

/**
 * Where the quotes screen gets its pages and rows from: the subscription of the screen.
 */
public interface QuotesSource {
    QuotesPageManager getModel();

    List getRows();
}
