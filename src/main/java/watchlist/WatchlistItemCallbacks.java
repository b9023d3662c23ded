package watchlist;

import android.os.Bundle;

/**
 * What a watchlist page's own view does for the screen that shows it: refresh its rows, save its
 * state, scroll to its top.
 */
public interface WatchlistItemCallbacks {

    void refresh();

    void saveState(Bundle outState);

    void scrollToTop(boolean animated);
}
