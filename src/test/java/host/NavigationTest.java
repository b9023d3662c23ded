package host;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import atws.activity.alerts.Alerts2ListActivity;
import atws.activity.base.FragmentHostActivity;
import atws.activity.config.SettingsActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.NavMenuHandler;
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

    @Test
    public void aMenuEntryOpensItsScreenAndBackReturnsToTheMainScreen() {
        Host host = logIn("alice", "alice-pass-1");
        openMenuEntry(host, SettingsActivity.class);
        assertEquals(SettingsActivity.class, host.foreground().getClass());
        host.back().waitMillis(1000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        openMenuEntry(host, Alerts2ListActivity.class);
        assertEquals(Alerts2ListActivity.class, host.foreground().getClass());
    }

    /** What the navigation menu's entry does on a tap (the menu itself shows only with the legacy menu on). */
    private static void openMenuEntry(Host host, Class<?> screen) {
        NavMenuHandler.openNavIntent(host.foreground(), new Intent(host.foreground(), screen));
        host.waitMillis(2000);
    }

    private static Class<?> mainPage(Host host) {
        return ((FragmentHostActivity) host.foreground()).getMainFragment().getClass();
    }
}
