package watchlist;

import atws.app.R;
import resources.ResourceStrings;

/**
 * The texts the simplified watchlist header shows for a page: its name, and how many instruments
 * it holds.
 */
public final class WatchlistPresentationUtil {

    private WatchlistPresentationUtil() {
    }

    public static String getTitle(QuotesPage page) {
        return page != null && page.getName() != null ? page.getName() : "";
    }

    public static String getSubtitle(QuotesPage page) {
        int count = page != null ? page.getContracts().size() : 0;
        return ResourceStrings.getFormattedString(R.string.WATCHLIST_INSTRUMENTS_COUNT, count);
    }
}
