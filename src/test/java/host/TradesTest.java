package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.orders.table.OrderRow;

import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.activity.futuredelivery.DeliveryIntentActivity;
import atws.activity.liveorders.TransactionHistoryActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.recurringinvesttment.RecurringInvestmentCreateActivity;
import atws.activity.trades.TradeDetailsActivity;
import atws.activity.trades.dateselect.DateSelectBottomSheetDialogFragment.PreCreatedDateRange;
import atws.app.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import resources.ResourceStrings;
import standin.OrderDesk;
import standin.RecurringInvestmentHandler;
import utils.NumberUtils;

/**
 * The transaction history from the main screen's bottom bar: an order placed and filled through
 * the ticket shows on its trades page (and on the contract details' own history), and its row opens the fill's details; the recurring page lists
 * the account's recurring investments and a row opens the investment's web page. A user with modern
 * trades sees the unlimited trades page in its place.
 */
public class TradesTest extends StandInTest {

    @Test
    public void aFilledOrderShowsAsATradeInTheTransactionHistory() {
        ListView trades = buyAndOpenTrades(logIn("alice", "alice-pass-1")).foreground().findViewById(2131431820);
        assertEquals(1, trades.getCount());
        ArrayList<View> symbols = new ArrayList<>();
        trades.findViewsWithText(symbols, "AAPL", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, symbols.size());
    }

    @Test
    public void aRestingLimitOrderShowsOnTheOrdersPage() {
        Host host = OrderTest.openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        host.back().waitMillis(1000).back().waitMillis(1000);
        ListView orders = NavigationTest.openTransactionHistory(host).waitFor("Orders").tap("Orders").waitFor("AAPL DAY")
                .foreground().findViewById(R.id.orders_list);
        ArrayList<View> lines = new ArrayList<>();
        orders.findViewsWithText(lines, "LMT 10 @ 150.0", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, lines.size());
        assertEquals(1, orders.getCount());
        assertNotNull(host.find("AAPL DAY"));
        assertEquals(server.desk.orders.keySet().iterator().next().longValue(), ((OrderRow) orders.getItemAtPosition(0)).getId());
    }

    @Test
    public void aWorkingFutureOrderOnTheOrdersPageOpensItsDeliveryScreen() throws Exception {
        // alice has a resting ES JUN buy, placed at the stand-in before the login
        Path orders = Files.createTempFile("orders", ".txt");
        Files.write(orders, "U1000001|551601561|B|1|LMT|4000".getBytes());
        server.desk.load(orders, System.currentTimeMillis());
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        NavigationTest.openTransactionHistory(host).waitFor("Orders").tap("Orders").waitFor("ES DAY").tap("ES DAY").waitMillis(3000);
        assertEquals(DeliveryIntentActivity.class, host.foreground().getClass());
        // its first page is the contract's below the web app host; once that is ready, the delivery web app's
        WebView page = (WebView) host.find("webViewContent");
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/webapps/551601561"));
        WebAppsTest.post(host, "{\"action\":\"ready\"}");
        host.waitUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("https://webapps.example/delivery/index.html?"));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches(".*acctId=U1000001.*&ssoToken=[0-9a-f]{64}$"));
        // the page's data goes to the server on the delivery channel, whose answer comes back to the page
        WebAppsTest.post(host, "{\"action\":\"roll\"}");
        assertEquals("roll", WebAppsTest.lastMessageToThePage(host.waitMillis(1000)).getJSONObject("data").getString("action"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void cancelAllOnTheOrdersPageCancelsTheWorkingOrder() {
        Host host = OrderTest.openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        NavigationTest.openTransactionHistory(host.back().waitMillis(1000).back().waitMillis(1000)).waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(R.string.ORDERS_CANCEL_ALL_MENU_TITLE)).waitMillis(1000);
        host.tap("OK").waitMillis(3000);
        assertEquals(OrderDesk.CANCELLED, server.desk.orders.values().iterator().next().status);
        assertEquals(OrderDesk.CANCELLED, ((OrderRow) ((ListView) host.find("orders_list")).getItemAtPosition(0)).status());
        // the order is no longer modifiable: its row opens the details of the order's contract, not of its account
        host.tap("AAPL DAY").waitMillis(3000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertNotNull(host.find("APPLE INC"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void cancelAllWithoutAWorkingOrderIsRefusedWithItsToast() {
        Host host = NavigationTest.openTransactionHistory(logIn("alice", "alice-pass-1")).waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(R.string.ORDERS_CANCEL_ALL_MENU_TITLE)).waitMillis(1000);
        assertEquals(ResourceStrings.getString(R.string.ORDERS_ALREADY_IN_PROCESS), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theDetailsMenusTransactionHistoryShowsTheContractsTrade() {
        Host host = buy(logIn("alice", "alice-pass-1")).tap("AAPL").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(R.string.TRANSACTION_HISTORY)).waitMillis(3000);
        assertEquals(TransactionHistoryActivity.class, host.foreground().getClass());
        ListView trades = host.tap("Trades").waitMillis(3000).foreground().findViewById(2131431820);
        assertEquals(1, trades.getCount());
    }

    @Test
    public void aTradeRowOpensTheDetailsOfItsFill() {
        Host host = buyAndOpenTrades(logIn("alice", "alice-pass-1"));
        ListView trades = host.foreground().findViewById(2131431820);
        trades.performItemClick(trades.getChildAt(0), 0, 0);
        host.waitMillis(2000);

        assertEquals(TradeDetailsActivity.class, host.foreground().getClass());
        OrderDesk.Trade fill = server.desk.trades("U1000001").get(0);
        assertNotNull(host.find("Buy"));
        assertNotNull(host.find(NumberUtils.formatNumber(fill.price)));
        assertNotNull(host.find("U1000001"));
        assertNotNull(host.find(fill.execId));
    }

    @Test
    public void theRecurringPageListsTheInvestmentsAndOpensOneInItsWebPage() throws Exception {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openTransactionHistory(host).waitMillis(3000).tap("Recurring").waitMillis(3000);
        ListView list = host.foreground().findViewById(R.id.recurringInvestmentList);
        assertEquals(2, list.getCount());
        assertNotNull(host.find("Invest 100.00 USD, MONTHLY"));
        assertNotNull(host.find("Invest 50.00 USD, WEEKLY"));
        assertEquals("AAPL", ((TextView) list.getChildAt(0).findViewById(R.id.symbol)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        host.waitMillis(2000);
        assertEquals(RecurringInvestmentCreateActivity.class, host.foreground().getClass());
        WebView page = (WebView) host.find("webViewContent");
        assertEquals("https://www.broker.example/recurring-investment?id=1", shadowOf(page).getLastLoadedUrl());

        // the page deletes the investment at the broker's and closes: the list shows what is left
        ((RecurringInvestmentHandler) server.handlers.get(RecurringInvestmentHandler.TYPE)).investments.remove(0);
        Object app = shadowOf(page).getJavascriptInterface("$app");
        app.getClass().getMethod("postMessage", String.class).invoke(app, "{\"action\":\"close\"}");
        host.waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        assertEquals(1, list.getCount());
        assertNotNull(host.find("Invest 50.00 USD, WEEKLY"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theDetailsMenuSetsUpARecurringInvestmentOnItsWebPage() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000).tap("MSFT").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000);
        host.tap(ResourceStrings.getString(R.string.SET_UP_RECURRING_INVESTMENT)).waitMillis(2000);
        assertEquals(RecurringInvestmentCreateActivity.class, host.foreground().getClass());
        WebView page = (WebView) host.find("webViewContent");
        assertEquals("https://www.broker.example/recurring-investment?conid=272093", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theUnlimitedTradesPageShowsTheDaysFillAndOpensItsDetails() {
        Host host = buyAndOpenTrades(logIn("bob", "bob-pass-2"));
        RecyclerView trades = host.foreground().findViewById(R.id.trade_recycler);
        assertEquals(2, trades.getAdapter().getItemCount());
        OrderDesk.Trade fill = server.desk.trades("U2000001").get(0);
        ArrayList<View> rows = new ArrayList<>();
        trades.findViewsWithText(rows, "Bought 10 @ " + NumberUtils.formatNumber(fill.price), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());

        host.tap("AAPL").waitMillis(2000);
        assertEquals(TradeDetailsActivity.class, host.foreground().getClass());
        assertNotNull(host.find("Buy"));
        assertNotNull(host.find(NumberUtils.formatNumber(fill.price)));
        assertNotNull(host.find(fill.execId));
    }

    @Test
    public void aSymbolWithoutTradesSaysNoTradesMatchTheFilters() {
        Host host = buyAndOpenTrades(logIn("bob", "bob-pass-2")).tap("filter_search").waitMillis(1000);
        EditText symbols = (EditText) host.find("Trade filter type symbol");
        symbols.setText("MSFT");
        symbols.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle().waitMillis(2000);

        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        assertNotNull(host.find("No trades match the filters: tap to clear them"));
    }

    @Test
    public void aCustomRangeKeepsThePickedDaysWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try {
            Host host = NavigationTest.openTransactionHistory(logIn("bob", "bob-pass-2")).waitMillis(3000).tap("Trades").waitMillis(3000);
            // the calendar opens on the range shown (the last 7 days), which its confirm button keeps
            host.tap("daterangepill").waitMillis(1000).tap(ResourceStrings.getString(R.string.CUSTOM)).waitMillis(1000);
            host.tap("confirm_button").waitMillis(2000);
            String week = PreCreatedDateRange.CUSTOM.titleOf(PreCreatedDateRange.LAST_7_DAYS.getDates());
            assertEquals(week, ((TextView) host.find("daterangetitle")).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Buys 10 AAPL through the ticket (filled at once), then opens the history's trades page. */
    private static Host buyAndOpenTrades(Host host) {
        return NavigationTest.openTransactionHistory(buy(host)).waitMillis(3000).tap("Trades").waitMillis(3000);
    }

    /** Buys 10 AAPL through the ticket (filled at once) and goes back to the main screen. */
    private static Host buy(Host host) {
        OrderTest.openTicket(host);
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitFor("Filled");
        return host.back().waitMillis(1000).back().waitMillis(1000);
    }
}
