package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseActivity;
import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.app.R;
import atws.activity.quotes.QuotesFragment;
import atws.activity.quotes.simplified.SimplifiedWatchlistFragment;
import atws.activity.sydalio.WebAppColumnsChooserActivity;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.TableLayout;
import columns.ColumnIds;
import resources.ResourceStrings;
import standin.WatchlistStorageHandler;

/**
 * The watchlist page of the main screen against the stand-in server: its default watchlist (the
 * stocks of the stand-in's data) shows one row a stock with live quotes; a search match added from
 * the search screen is stored in the stand-in's cloud storage and shows as a row.
 */
public class WatchlistTest extends StandInTest {

    @Test
    public void theDefaultWatchlistShowsItsRowsWithLiveQuotes() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        for (String symbol : new String[]{"AAPL", "IBM", "MSFT", "TSLA"}) {
            assertNotNull(symbol, host.find(symbol));
        }
        String before = rowTexts(host);
        assertTrue(before, before.matches("(?s).*AAPL\\n\\d+\\.\\d\\d\\n[-+]\\d+\\.\\d\\d\\n.*"));
        host.waitMillis(15000);
        assertNotEquals(before, rowTexts(host));
    }

    @Test
    public void theToolbarSearchShowsTheStandInsMatches() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("Search").type("search_edit_text", "EUR").waitMillis(3000);
        assertTrue(host.describe().toString(), host.describe().toString().contains("[instruments_row_symbol] EUR.USD"));
    }

    @Test
    public void aSearchMatchAddedGoesToTheStoredWatchlist() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        ((BaseActivity) host.foreground()).getToolbars().get(0).getSearchView().performClick();
        host.settle().type("search_edit_text", "EUR").waitMillis(3000);
        host.tap("watchlist_button").waitMillis(3000).tap("+").waitMillis(2000);
        assertEquals("Added to Default", ShadowToast.getTextOfLatestToast());
        WatchlistStorageHandler storage = (WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE);
        String stored = storage.pagesByUser.get("alice").get("D1").toString();
        assertTrue(stored, stored.contains("\"conidEx\":\"12087792\""));
        host.back().waitMillis(1000).back().waitMillis(2000);
        assertTrue(rowTexts(host), rowTexts(host).contains("EUR.USD\n"));
    }

    @Test
    public void theAddButtonsSearchListsTheMatchesAndPlusAddsOneToTheWatchlist() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("btn_add").waitFor("search_edit_text").type("search_edit_text", "NVDA").waitFor("NVDA - NVIDIA CORP");
        assertNotNull(host.describe().toString(), host.find("NVDA - NVIDIA CORP"));
        host.type("search_edit_text", "EUR").waitFor("EUR.USD - EUR.USD").tap("EUR.USD - EUR.USD").waitFor("+").tap("+").waitMillis(2000);
        assertEquals("Added to Default", ShadowToast.getTextOfLatestToast());
        host.back().waitMillis(1000).back().waitMillis(2000);
        assertTrue(rowTexts(host), rowTexts(host).contains("EUR.USD\n"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aNewWatchlistFromThePageMenuIsStoredAndShownAsATab() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        newWatchlist(host, "Tech").waitMillis(3000);
        WatchlistStorageHandler storage = (WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE);
        String stored = storage.pagesByUser.get("alice").toString();
        assertTrue(stored, stored.contains("\"Tech\""));
        assertNotNull(host.find("Tech"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aRowAddedToAnotherWatchlistFromItsLongPressMenuShowsThere() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        newWatchlist(host, "Tech").waitMillis(3000);
        host.tap("Default").waitMillis(2000).press("MSFT").waitMillis(1000);
        host.tap(ResourceStrings.getString(R.string.ADD_TO_MORE_WATCHLISTS)).waitMillis(2000);
        host.tap("Tech").waitMillis(500).tap("save_button").waitMillis(3000);
        WatchlistStorageHandler storage = (WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE);
        String tech = storage.pagesByUser.get("alice").values().stream().map(Object::toString).filter(p -> p.contains("\"name\":\"Tech\"")).findFirst().orElse("");
        assertTrue(tech, tech.contains("\"conidEx\":\"272093\""));
        host.tap("Tech").waitMillis(3000);
        String shown = host.describe().toString();
        assertTrue(shown, shown.contains("] MSFT,") && !shown.contains("] AAPL,"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theStandardStyleShowsTheSimplifiedWatchlistWithLiveQuotes() {
        Host host = logIn("dana", "dana-pass-4").waitMillis(2000);
        host.tap("page_menu_button").waitMillis(500);
        // the page menu's watchlist style: Standard
        host.topDialog().findViewById(2131432234).performClick();
        host.waitMillis(5000);
        assertNotNull(find(((FragmentActivity) host.foreground()).getSupportFragmentManager(), SimplifiedWatchlistFragment.class));
        String shown = host.describe().toString();
        assertTrue(shown, shown.matches("(?s).*\\[symbol\\] AAPL,.*\\[main_metric\\] \\d+\\.\\d\\d,.*"));
        // a row's tap opens its contract's details (its metric column switches the metric)
        host.tap("AAPL").waitMillis(3000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theWatchlistRenamedFromThePageMenuIsStoredAndShownAsItsTab() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(2132085587)).waitMillis(500);
        host.type("text_input_field", "Main").tap("button1").waitMillis(3000);
        assertNotNull(host.find("Main"));
        WatchlistStorageHandler storage = (WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE);
        assertEquals(1, storage.pagesByUser.get("alice").size());
        String stored = storage.pagesByUser.get("alice").get("D1").toString();
        assertTrue(stored, stored.contains("\"name\":\"Main\""));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aRenameToAnotherWatchlistsNameIsRefusedWithTheCodesMessage() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        newWatchlist(host, "Tech").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(2132085587)).waitMillis(500);
        host.type("text_input_field", "Tech").tap("button1").waitMillis(2000);
        assertEquals(ResourceStrings.getString(R.string.FAV_PAGE_EXISTS), ShadowToast.getTextOfLatestToast());
        WatchlistStorageHandler storage = (WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE);
        assertTrue(storage.pagesByUser.get("alice").toString(), storage.pagesByUser.get("alice").get("D1").toString().contains("\"name\":\"Default\""));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aWatchlistDeletedOnTheManageScreenIsGoneFromTheStorageAndTheTabs() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        newWatchlist(host, "Tech").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(2132084864)).waitMillis(3000);
        host.tap("removeIcon#2").tap(ResourceStrings.getString(R.string.OK)).waitMillis(3000);
        WatchlistStorageHandler storage = (WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE);
        assertFalse(storage.pagesByUser.get("alice").toString(), storage.pagesByUser.get("alice").toString().contains("Tech"));
        host.back().waitMillis(3000);
        assertNull(host.describe().toString(), host.find("Tech"));
        assertNotNull(host.find("Default"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theColumnsChosenOnTheColumnsChooserAreShownAndKeptOverARestart() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(2132084858)).waitMillis(2000);
        assertEquals(WebAppColumnsChooserActivity.class, host.foreground().getClass());
        assertEquals("WATCHLIST", host.foreground().getIntent().getStringExtra("atws.layout_id"));

        // the page's save posts the chosen columns (descriptor ids of Bid and Ask) to the app
        WebView page = (WebView) host.find("webViewContent");
        RestWebAppProcessor.JsBridge app = (RestWebAppProcessor.JsBridge) shadowOf(page).getJavascriptInterface("$app");
        app.postMessage("{\"action\":\"columns\",\"data\":{\"columns\":[\"10007\",\"10008\"]}}");
        host.back().waitFor("Bid");
        assertNotNull(host.find("Bid"));
        assertNotNull(host.find("Ask"));
        endProcess();

        // the start restores the session from its stored token
        host = new Host().startLauncher().waitFor("Bid");
        assertNotNull(host.find("Bid"));
        assertNotNull(host.find("Ask"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aNewWatchlistNamedAsAnExistingOneIsRefusedWithTheCodesMessage() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        newWatchlist(host, "Default").waitMillis(1000);
        assertNotNull(host.describe().toString(), host.find(ResourceStrings.getString(R.string.TITLE_DUPLICATE_FOUND)));
        WatchlistStorageHandler storage = (WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE);
        assertEquals(1, storage.pagesByUser.get("alice").size());
    }

    @Test
    public void anUnknownSymbolShowsNoResults() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        ((BaseActivity) host.foreground()).getToolbars().get(0).getSearchView().performClick();
        host.settle().type("search_edit_text", "QQXZ").waitMillis(3000);
        assertTrue(host.describe().toString(), host.describe().contains("  [type_ahead_no_results] No results"));
    }

    @Test
    public void noWatchlistImportIsAskedAfterLogin() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        QuotesFragment quotes = find(((FragmentActivity) host.foreground()).getSupportFragmentManager(), QuotesFragment.class);
        assertEquals(Boolean.FALSE, quotes.needImportDialog);
    }

    /** The page menu's New watchlist, named in its sheet. */
    static Host newWatchlist(Host host, String name) {
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(2132085063)).waitMillis(500);
        return host.type("Clearable hint", name).tap("ok_button");
    }

    static <F> F find(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            F found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown texts from the first row's symbol on, one a line. */
    static String rowTexts(Host host) {
        StringBuilder out = new StringBuilder();
        List<String> lines = host.describe();
        boolean rows = false;
        for (String line : lines) {
            rows |= line.endsWith(" AAPL");
            if (rows) {
                out.append(line.substring(line.indexOf(']') + 2)).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void aStoredLayoutsBidSizeColumnIsRestoredAsTheBidSize() {
        logIn("alice", "alice-pass-1");
        // a watchlist layout stored by an earlier version: id, type and its primary column ids
        TableLayout layout = BaseLayoutManager.instance().readLayout(String.join(BaseLayoutManager.layoutSeparator, "WATCHLIST", "WATCHLIST", "q.ask.sz" + BaseLayoutManager.columnSeparator + "q.bid.sz"));
        ColumnSpec bidSize = layout.getPrimaryColumns().get(1);
        assertEquals("q.bid.sz", bidSize.getId());
        assertEquals(List.of(ColumnIds.BID_SIZE), List.of(bidSize.getColumnIds()));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theColumnsOfAWatchlistSwitchedToScrollSideways() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        newWatchlist(host, "Tech").waitMillis(3000);
        host.tap("Default").waitMillis(3000);
        assertTrue(dragSideways(host).getScrollOffset() > 0);
    }

    @Test
    public void aSidewaysScrollOfTheRowsLeavesThePageSwitchAnimationOn() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        assertTrue(dragSideways(host).getScrollOffset() > 0);
        assertTrue(PageSwiper.isAnimationEnabled());
    }

    @Test
    public void aSearchMatchAlreadyInTheWatchlistShowsItsButtonAsRemove() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        ((BaseActivity) host.foreground()).getToolbars().get(0).getSearchView().performClick();
        host.settle().type("search_edit_text", "EUR").waitMillis(3000);
        host.tap("watchlist_button").waitMillis(3000).tap("+").waitMillis(2000);
        host.back().waitMillis(1000).back().waitMillis(2000);
        ((BaseActivity) host.foreground()).getToolbars().get(0).getSearchView().performClick();
        host.settle().type("search_edit_text", "EUR").waitMillis(3000);
        assertEquals(ResourceStrings.getString(R.string.WATCHLIST_REMOVE), host.find("watchlist_button").getContentDescription());
    }

    /** Drags the shown watchlist's AAPL row from right to left and lets go; gives its rows' layout manager. */
    static FixedColumnTableLayoutManager dragSideways(Host host) {
        QuotesFragment quotes = find(((FragmentActivity) host.foreground()).getSupportFragmentManager(), QuotesFragment.class);
        View rows = quotes.getTableLayout().getCurrentPageEntry().getRecycler();
        View row = host.find("AAPL");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] top = new int[2];
        rows.getLocationInWindow(top);
        float y = at[1] - top[1] + row.getHeight() / 2f;
        float x0 = rows.getWidth() * 0.8f;
        float x1 = rows.getWidth() * 0.2f;
        long down = SystemClock.uptimeMillis();
        int steps = (int) (x0 - x1) / 8;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * Math.min(i, steps) / steps, y, 0));
            host.waitMillis(16);
        }
        host.waitMillis(2000);
        return (FixedColumnTableLayoutManager) ((RecyclerView) rows).getLayoutManager();
    }
}
