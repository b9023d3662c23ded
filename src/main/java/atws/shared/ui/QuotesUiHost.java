package atws.shared.ui;

import android.app.Activity;

import app.quotes.QuotesAdapter;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;

/**
 * The screen that a PageSwiper flips quote pages in: it gives the pages, an adapter and a view for
 * each, and the page that a swipe direction leads to.
 */
public interface QuotesUiHost {

    Activity getActivity();

    QuotesPageManager getPageManager();

    QuotesAdapter createAdapter(QuotesPage page, boolean select);

    PageSwiper.PageEntry createPageHolder(QuotesAdapter adapter, QuotesPage page);

    /** The page position that an index (a position, or PageIndex.NEXT/PREVIOUS) leads to. */
    int resolvePageIndex(PageSwiper.PageIndex pageIndex);
}
