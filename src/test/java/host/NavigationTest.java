package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.configmenu.PageConfigDialog2;
import app.navigation.ServiceLocator;
import atws.activity.alerts.Alerts2ListActivity;
import atws.activity.base.BaseActivity;
import atws.activity.base.FragmentHostActivity;
import atws.activity.brivinex.TwsBriviNexFragment;
import atws.activity.config.SettingsActivity;
import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.activity.exercise.OptionExerciseActivity;
import atws.activity.exercise.OptionExerciseFragment;
import atws.activity.exercise.OptionExerciseListActivity;
import atws.activity.exercise.OptionExerciseListFragment;
import atws.activity.liveorders.TransactionHistoryFragment;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.restapiwebapp.markets.MarketsWebAppContainerFragment;
import atws.activity.melneno.restapiwebapp.news2.NewsActivity;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.activity.quotes.managewatchlist.ManageWatchlistsActivity;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;
import atws.ui.manageitems.ManageItemsActivity;
import atws.app.R;
import resources.ResourceStrings;
import standin.AlertsHandler;

/**
 * The main screen's bottom bar, as a user taps it after logging in: each entry opens its page in
 * the main screen, the bar staying with that page's entry selected; the toolbar's button opens the drawer, whose entries open their screens; the
 * toolbar's page menu shows the page's entries (the transaction history's opens its manage tabs); the account chosen on the portfolio page is the one
 * the other screens show.
 */
public class NavigationTest extends StandInTest {

    @Test
    public void theBottomBarStaysOnEachOfItsPagesWhichItOpensAndShowsSelected() {
        Host host = logIn("bob", "bob-pass-2");
        assertEquals(Collections.singletonList("Watchlist"), selectedBarItems(host));
        // each item from the page before it, the launchpad's bar too
        Object[][] walk = {{"Homepage", ServiceLocator.fragmentClasses().homepageClass()}, {"Trade", TwsBriviNexFragment.class},
                {"Watchlist", WatchlistSelectorFragment.class}, {"Markets", MarketsWebAppContainerFragment.class},
                {"Portfolio", PortfolioContainerFragment.class}, {"Trade", TwsBriviNexFragment.class}};
        for (Object[] step : walk) {
            host.tap((String) step[0]).waitMillis(2000);
            assertEquals(step[1], mainPage(host));
            assertEquals(Collections.singletonList(step[0]), selectedBarItems(host));
        }
        // the drawer's Transaction history, which the bar holds only without the homepage, keeps the bar
        openTransactionHistory(host).waitMillis(2000);
        assertEquals(TransactionHistoryFragment.class, mainPage(host));
        assertEquals(Collections.emptyList(), selectedBarItems(host));
        host.tap("Portfolio").waitMillis(2000);
        assertEquals(PortfolioContainerFragment.class, mainPage(host));
    }

    @Test
    public void theToolbarsButtonOpensTheDrawerWhoseEntriesOpenTheirScreens() {
        Host host = logIn("alice", "alice-pass-1");
        openMenuEntry(host, "Settings");
        assertEquals(SettingsActivity.class, host.foreground().getClass());
        host.back().waitMillis(1000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        openMenuEntry(host, "News");
        assertEquals(NewsActivity.class, host.foreground().getClass());
        host.back().waitMillis(1000);
        openMenuEntry(host, "Alerts");
        assertEquals(Alerts2ListActivity.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theToolbarsPageMenuListsTheWatchlistsEntriesAndOpensManageWatchlists() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("page_menu_button").waitMillis(500);
        assertTrue(host.topDialog() instanceof PageConfigDialog2);
        assertNotNull(host.find(ResourceStrings.getString(2132085587)));
        host.tap(ResourceStrings.getString(2132084864)).waitMillis(1500);
        assertEquals(ManageWatchlistsActivity.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aTabTakenOutOfTheTransactionHistoryStaysOutAtTheNextStart() {
        Host host = logIn("alice", "alice-pass-1");
        openTransactionHistory(host).waitFor("page_menu_button").tap("page_menu_button").waitMillis(500);
        host.tap(ResourceStrings.getString(R.string.MANAGE_TABS_)).waitFor("manage_item_action");
        assertEquals(ManageItemsActivity.class, host.foreground().getClass());
        // the first row, Orders, is taken out of the shown pages
        host.tap("manage_item_action").waitMillis(500).back().waitMillis(1000);
        endProcess();

        // the start restores the session from its stored token
        host = new Host().startLauncher().waitFor("bottom_nav");
        openTransactionHistory(host).waitFor("Trades");
        assertNull(host.find("Orders"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void closingTheManageItemsScreenAfterEditingTabsTellsItsListenersWhichItemsWereSaved() {
        Host host = logIn("alice", "alice-pass-1");
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.foreground().getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("atws.MANAGE_ITEMS_SAVED_STORAGE_KEY"));
            }
        }, new IntentFilter("atws.MANAGE_ITEMS_SAVED"));
        openTransactionHistory(host).waitFor("page_menu_button").tap("page_menu_button").waitMillis(500);
        host.tap(ResourceStrings.getString(R.string.MANAGE_TABS_)).waitFor("manage_item_action");
        host.tap("manage_item_action").waitMillis(500);
        assertTrue(heard.isEmpty());
        host.back().waitMillis(1000);
        assertEquals(Collections.singletonList("TRANSACTION_HISTORY_PAGES"), heard);
    }

    @Test
    public void theAccountChosenOnThePortfolioPageIsTheOneTheAlertsListShows() throws Exception {
        for (String account : new String[] {"U1000001", "U1000002"}) {
            JSONObject definition = new JSONObject().put("conditions", new JSONArray()).put("account", account);
            ((AlertsHandler) server.handlers.get(AlertsHandler.TYPE)).alerts.computeIfAbsent(account, a -> new ConcurrentHashMap<>())
                    .put(1L, new JSONObject().put("id", 1).put("name", "alert of " + account).put("status", 0).put("definition", definition));
        }
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Portfolio").waitMillis(2000);
        host.tap("U1000001").waitMillis(500).tap("U1000002").waitMillis(2000);
        assertNotNull(host.find("U1000002"));
        openMenuEntry(host, "Alerts");
        host.waitMillis(1000);
        assertNotNull(host.find("alert of U1000002"));
        assertNull(host.find("alert of U1000001"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theDrawersOptionExerciseRowListsTheOptionHeldAndLeadsToItsExercise() throws Exception {
        Host host = logIn("alice", "alice-pass-1");
        openMenuEntry(host, ResourceStrings.getString(R.string.PAPER_TRADING_OPTION_EXERCISE));
        assertEquals(OptionExerciseListActivity.class, host.foreground().getClass());
        // the list shows the option positions the stand-in answers for its filter (OE=), also those bought
        // while it is open, whose answer comes after the list first looked at its rows
        holdTwoAaplCalls();
        RecyclerView list = ((OptionExerciseListFragment) ((OptionExerciseListActivity) host.waitFor("AAPL").foreground()).getMainFragment()).recyclerView2;
        assertTrue("the list shown, not its loader", list.isShown());
        View optionRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == 3) {
                optionRow = list.getChildAt(i);
            }
        }
        assertNotNull("the option's row", optionRow);
        // its row's actions: send instructions opens the option's details, whose menu opens its exercise page
        optionRow.performClick();
        host.waitMillis(2000).tap("Send instructions").waitMillis(4000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        host.tap("page_menu_button").waitMillis(500).tap("Exercise lapse").waitMillis(4000);
        OptionExerciseActivity exercise = (OptionExerciseActivity) host.foreground();
        assertEquals("700000001", ((OptionExerciseFragment) exercise.getMainFragment()).getSubscription().webAppData.getExtraParams().get("conidex"));
    }

    /** Taps the toolbar's navigation button, then the drawer's entry; the drawer slides as the screen draws its frames. */
    static void openMenuEntry(Host host, String entry) {
        BaseActivity screen = openMenu(host);
        View window = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        host.tap(entry).waitUntil(() -> {
            window.draw(new Canvas(frame));
            return host.foreground() != screen;
        }).waitMillis(1000);
    }

    /** Opens the drawer's Transaction history page (the bottom bar holds it only where there is no homepage). */
    static Host openTransactionHistory(Host host) {
        openMenu(host);
        return host.tap("Transaction history");
    }

    /** Taps the toolbar's navigation button until the drawer is open; it slides as the screen draws its frames. */
    static BaseActivity openMenu(Host host) {
        BaseActivity screen = (BaseActivity) host.foreground();
        screen.getPrimaryToolbar().getNavigationView().performClick();
        View window = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        host.waitUntil(() -> {
            window.draw(new Canvas(frame));
            return screen.getNavMenuController().getDrawerLayout().isDrawerOpen(Gravity.START);
        });
        return screen;
    }

    /** The titles of the shown bottom bar's checked items. */
    static List<String> selectedBarItems(Host host) {
        BottomNavigationView bar = (BottomNavigationView) host.find("bottom_nav");
        assertNotNull("the bottom bar shows", bar);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if (bar.getMenu().getItem(i).isChecked()) {
                checked.add(bar.getMenu().getItem(i).getTitle().toString());
            }
        }
        return checked;
    }

    private static Class<?> mainPage(Host host) {
        return ((FragmentHostActivity) host.foreground()).getMainFragment().getClass();
    }
}
