package host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import atws.activity.base.FragmentHostActivity;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;

/**
 * The main screen's bottom bar, as a user taps it after logging in: each entry opens its page in
 * the main screen (the portfolio, then back to the watchlist).
 */
public class NavigationTest extends StandInTest {

    @Test
    public void theBottomBarOpensThePortfolioAndTheWatchlist() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Portfolio").waitMillis(2000);
        assertEquals(PortfolioContainerFragment.class, mainPage(host));
        host.tap("Watchlist").waitMillis(2000);
        assertEquals(WatchlistSelectorFragment.class, mainPage(host));
    }

    private static Class<?> mainPage(Host host) {
        return ((FragmentHostActivity) host.foreground()).getMainFragment().getClass();
    }
}
