package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.annotation.Config;

import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.activity.navmenu.DefaultNavMenuProvider;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.scanners.ScannerActivity;
import atws.activity.scanners.ScannerListEditActivity;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.screenersv2.ScreenerActivity;
import atws.activity.screenersv2.criteria.ScreenerCriteriaActivity;
import atws.activity.screenersv2.savedscreeners.edit.SavedSelvetroEditActivity;
import atws.activity.screenersv2.savedscreeners.modify.ModifyScreenerActivity;
import atws.activity.screenersv2.savedscreeners.table.SavedScreenerTableActivity;
import app.ids.StringIds2;
import resources.ResourceStrings;

/**
 * The scanners from the start against the stand-in server: the navigation menu's scanners entry
 * opens the scanners list, whose page menu creates a scanner (instrument, scan type, name and
 * location from what the server can scan); the new scanner's results are the server's scan of the
 * market's stocks at its location; the page menu's editor lists the saved scanners and keeps those not removed. The screener's tabs are the server's categories, a category's list its stocks in
 * the web columns (the descriptors the server sends after login); its saved page lists the user's
 * saved screeners, which its editor lists too, and a saved screener's table runs it (a refused run
 * shows the code's failed state) and deletes it; its title opens its modify screen, which renames it (not to an empty name);
 * a range typed on a category's criteria screen keeps only the stocks inside it;
 * a category's run is saved under the name given in the save menu, and its stocks go to a new
 * watchlist, which the add-to-watchlists sheet then offers.
 */
public class ScannersTest extends StandInTest {

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aNewScannerListsTheScanOfTheStocksAtItsLocation() {
        Host host = openFromMenu("SCANNERS");
        assertEquals(ScannersListActivity.class, host.foreground().getClass());
        host.tap("page_menu_button").waitMillis(500);
        host.tap(ResourceStrings.getString(2132083381)).waitMillis(2000);
        host.tap("STK").waitMillis(2000);
        host.tap("Top % gainers").waitMillis(2000);
        host.type("scanner_name", "My gainers").tap("NYSE").waitMillis(500).tap("first_button").waitMillis(2000);
        assertEquals(ScannersListActivity.class, host.foreground().getClass());
        host.tap("My gainers").waitMillis(4000);
        assertEquals(ScannerActivity.class, host.foreground().getClass());
        assertNotNull(host.find("IBM"));
        for (String other : new String[] {"AAPL", "MSFT", "TSLA", "EUR.USD"}) {
            assertNull(other, host.find(other));
        }
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theScannerListsEditorListsTheSavedScannersAndKeepsThoseNotRemoved() {
        Host host = openFromMenu("SCANNERS");
        for (String[] scanner : new String[][] {{"Top % gainers", "Kept gainers", "NYSE"}, {"Top % losers", "Gone losers", "NASDAQ"}}) {
            host.tap("page_menu_button").waitMillis(500);
            host.tap(ResourceStrings.getString(2132083381)).waitMillis(2000);
            host.tap("STK").waitMillis(2000);
            host.tap(scanner[0]).waitMillis(2000);
            host.type("scanner_name", scanner[1]).tap(scanner[2]).waitMillis(500).tap("first_button").waitMillis(2000);
        }
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(2132084863)).waitMillis(1000);
        assertEquals(ScannerListEditActivity.class, host.foreground().getClass());
        assertNotNull(host.find("Kept gainers"));
        host.tap("Gone losers").waitMillis(500).tap("x7f0b0580").waitMillis(500).back().waitMillis(1000);
        host.tap("button1").waitMillis(2000);
        assertEquals(ScannersListActivity.class, host.foreground().getClass());
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(2132084863)).waitMillis(1000);
        assertNotNull(host.find("Kept gainers"));
        assertNull(host.find("Gone losers"));
    }

    @Test
    public void theScreenerShowsItsCategoriesAndTheSavedScreeners() {
        Host host = openFromMenu("SCREENER");
        assertEquals(ScreenerActivity.class, host.foreground().getClass());
        for (String category : new String[] {"STK", "CASH", "FUT"}) {
            assertNotNull(category, host.find(category));
        }
        host.tap(ResourceStrings.getString(2132085001)).waitMillis(3000);
        assertNotNull(host.find("Big movers"));
        assertNotNull(host.find("Cheap tech"));
        host.tap("action_button").waitMillis(3000);
        assertEquals(SavedSelvetroEditActivity.class, host.foreground().getClass());
        assertNotNull(host.find("Cheap tech"));
        host.tap("btn_primary2").waitMillis(3000);
        assertEquals(ScreenerActivity.class, host.foreground().getClass());
    }

    @Test
    public void aScreenerCategoryListsItsStocksInTheWebColumns() {
        Host host = openFromMenu("SCREENER").waitMillis(3000);
        for (String column : new String[] {"INSTRUMENT", "Last \u25bc", "Change %"}) {
            assertNotNull(column, host.find(column));
        }
        for (String stock : new String[] {"AAPL", "IBM", "MSFT", "TSLA"}) {
            assertNotNull(stock, host.find(stock));
        }
        assertNull(host.find("EUR.USD"));
    }

    @Test
    public void aSavedScreenersTableListsItsStocks() {
        Host host = openFromMenu("SCREENER");
        host.tap(ResourceStrings.getString(2132085001)).waitMillis(3000);
        host.tap("Big movers").waitMillis(5000);
        assertEquals(SavedScreenerTableActivity.class, host.foreground().getClass());
        assertNotNull(host.find("Big movers"));
        for (String stock : new String[] {"AAPL", "IBM", "MSFT", "TSLA"}) {
            assertNotNull(stock, host.find(stock));
        }
    }

    @Test
    public void aCategorysRunIsSavedUnderTheNameGiven() {
        Host host = openFromMenu("SCREENER").waitMillis(3000);
        host.tap("action_button").waitMillis(1000).tap("saveScreenerButton").waitMillis(1000);
        host.type("et_input", "My stocks").tap("tv_ok").waitMillis(3000);
        host.tap(ResourceStrings.getString(2132085001)).waitMillis(3000);
        assertNull(host.find("et_input"));
        // its run comes again from the saved page, with its sort
        assertNotNull(host.tap("My stocks").waitFor("AAPL").find("AAPL"));
        assertEquals(SavedScreenerTableActivity.class, host.foreground().getClass());
    }

    @Test
    public void aSavedScreenerIsDeletedFromItsTable() {
        Host host = openFromMenu("SCREENER");
        host.tap(ResourceStrings.getString(2132085001)).waitFor("Cheap tech");
        host.tap("Cheap tech").waitFor("toolbar_second_icon");
        host.tap("toolbar_second_icon").waitFor("tv_ok");
        host.tap("tv_ok").waitMillis(3000);
        assertEquals(ScreenerActivity.class, host.foreground().getClass());
        assertNotNull(host.find("Big movers"));
        assertNull(host.find("Cheap tech"));
    }

    @Test
    public void aSavedScreenerIsRenamedOnItsModifyScreen() {
        Host host = openFromMenu("SCREENER");
        host.tap(ResourceStrings.getString(2132085001)).waitFor("Big movers");
        host.tap("Big movers").waitFor("AAPL");
        host.tap("toolbar_title").waitFor("name_edittext");
        assertEquals(ModifyScreenerActivity.class, host.foreground().getClass());
        host.type("name_edittext", "Top movers").tap("screener_panel");
        host.waitUntil(() -> host.foreground() instanceof SavedScreenerTableActivity).waitFor("Top movers");
        assertNotNull(host.find("Top movers"));
        host.back().waitUntil(() -> host.foreground() instanceof ScreenerActivity).waitFor("Top movers");
        assertEquals(ScreenerActivity.class, host.foreground().getClass());
        assertNotNull(host.find("Top movers"));
        assertNull(host.find("Big movers"));
    }

    @Test
    public void aSavedScreenerIsNotRenamedToAnEmptyName() {
        Host host = openFromMenu("SCREENER");
        host.tap(ResourceStrings.getString(2132085001)).waitFor("Big movers");
        host.tap("Big movers").waitFor("AAPL");
        host.tap("toolbar_title").waitFor("name_edittext");
        host.type("name_edittext", " ").tap("screener_panel").waitFor(ResourceStrings.getString(2132085004));
        assertNotNull(host.find(ResourceStrings.getString(2132085004)));
        assertEquals(ModifyScreenerActivity.class, host.foreground().getClass());
    }

    @Test
    public void aSavedScreenersRunThatTheServerRefusesShowsTheCodesMessage() {
        Host host = openFromMenu("SCREENER");
        host.tap(ResourceStrings.getString(2132085001)).waitFor("Dividend payers");
        host.tap("Dividend payers").waitFor(ResourceStrings.getString(StringIds2.request_state_large_title));
        assertEquals(SavedScreenerTableActivity.class, host.foreground().getClass());
        assertNotNull(host.find(ResourceStrings.getString(StringIds2.request_state_large_title)));
        assertNotNull(host.find(ResourceStrings.getString(StringIds2.request_state_large_button)));
        assertNull(host.find("AAPL"));
    }

    @Test
    public void aRangeTypedOnTheCriteriaScreenKeepsOnlyTheStocksInsideIt() {
        Host host = openFromMenu("SCREENER").waitFor("MSFT");
        host.tap(ResourceStrings.getString(R.string.SCREENER_FILTER_ADD))
                .waitUntil(() -> host.foreground() instanceof ScreenerCriteriaActivity).waitFor("Last");
        host.tap("Last").waitFor("screener_criteria_from_date_text");
        // Last at most 200, without the keyboard's action: Search takes the typed bound
        host.type("screener_criteria_to_value_edit", "200").tap("btnScreenerSearch")
                .waitUntil(() -> host.foreground() instanceof ScreenerActivity).waitUntil(() -> host.find("MSFT") == null);
        for (String stock : new String[] {"AAPL", "IBM", "NVDA"}) {
            assertNotNull(stock, host.waitFor(stock).find(stock));
        }
        for (String stock : new String[] {"MSFT", "TSLA"}) {
            assertNull(stock, host.find(stock));
        }
    }

    @Test
    public void aWatchlistMadeFromTheResultsIsOfferedInTheExistingTab() {
        Host host = addResultsToWatchlists(openFromMenu("SCREENER").waitFor("AAPL"));
        host.tap("new_tab").waitMillis(500).type("Clearable hint", "Screened").tap("create_btn").waitMillis(3000);
        assertEquals(ScreenerActivity.class, host.foreground().getClass());
        assertNotNull(addResultsToWatchlists(host).waitFor("Screened").find("Screened"));
    }

    @Test
    public void aNewWatchlistNamedAsAnExistingOneIsRefusedWithTheCodesMessage() {
        Host host = addResultsToWatchlists(openFromMenu("SCREENER").waitFor("AAPL"));
        host.tap("new_tab").waitMillis(500).type("Clearable hint", "Default").tap("create_btn").waitMillis(1000);
        assertNotNull(host.describe().toString(), host.find(ResourceStrings.getString(R.string.TITLE_DUPLICATE_FOUND)));
        assertNotNull(host.find("new_tab"));
    }

    /** The category's Add to watchlists, all its stocks picked: the add-to-watchlists sheet. */
    private static Host addResultsToWatchlists(Host host) {
        host.tap("action_button").waitFor("addToWatchlistPanel");
        host.tap("addToWatchlistPanel").waitFor("selectAll");
        return host.tap("selectAll").waitMillis(500).tap("create_btn").waitFor("new_tab");
    }

    private Host openFromMenu(String entry) {
        Host host = logIn("alice", "alice-pass-1");
        RootContainerActivity main = (RootContainerActivity) host.foreground();
        NavMenuHandler.openNavIntent(main, DefaultNavMenuProvider.instance.getMenuItems(main).get(entry).getIntent());
        return host.waitMillis(3000);
    }

    @Test
    public void aFilterToggledOffOnTheCriteriaScreenTakesItsRangeRowAway() {
        Host host = openFromMenu("SCREENER").waitFor("MSFT");
        host.tap(ResourceStrings.getString(R.string.SCREENER_FILTER_ADD))
                .waitUntil(() -> host.foreground() instanceof ScreenerCriteriaActivity).waitFor("Last");
        host.tap("Last").waitFor("screener_criteria_to_value_edit");
        host.tap("Last").waitMillis(1000);
        assertNull(host.describe().toString(), host.find("screener_criteria_to_value_edit"));
    }
}
