package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import atws.activity.base.BaseActivity;
import atws.activity.booktrader.BookTraderActivity;
import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.app.R;
import atws.activity.main.RootContainerActivity;
import atws.activity.orders.LorreVikActivity;
import atws.activity.orders.LorreVikPriceEditor;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.PostTradeExperienceActivity;
import atws.activity.orders.orderconditions.OrderConditionsActivity;
import app.ids.StringIds;
import app.orders.table.OrderRow;
import atws.shared.persistent.PersistentSettings;
import contractdetails.ContractDetailsData;
import resources.ResourceStrings;
import standin.DepthHandler;
import standin.OrderDesk;

/**
 * The order ticket against the stand-in: an order is previewed and placed and its status shows; a
 * quantity the rules refuse shows why and places nothing; a working order is modified and cancelled;
 * the portfolio page's menu closes all positions; a future's details list its calendar spreads; a
 * held stock's details open its exit strategy, whose profit taker and stop loss are priced around the
 * position's cost (their amounts in the contract's currency), previewed and placed as one OCA group:
 * a profit taker typed below the market fills, and the group's stop loss shows cancelled.
 */
public class OrderTest extends StandInTest {

    /**
     * A marketable order, previewed and placed, fills; so do those of the next tickets on the stock,
     * whose status often comes before the rules the ticket asks again for the placed order (dropped
     * once it is done): no progress stays over Filled, and one Back leaves each ticket.
     */
    @Test
    public void previewsAndPlacesAMarketableOrderWhichFills() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "250");
        host.tap("Preview").waitMillis(2000);
        assertTrue(text(host, "previewDescription"), text(host, "previewDescription").startsWith("Amount "));

        host.tap("Place order").waitFor("Filled");
        assertEquals("Filled", text(host, "statusText"));
        OrderDesk.Order order = onlyOrder();
        assertEquals(10, order.quantity, 0);
        assertEquals("B", order.side);
        for (int quantity = 11; quantity <= 14; quantity++) {
            assertNull("a progress over Filled", host.waitMillis(1000).topDialog());
            host.back().waitMillis(1000);
            assertEquals(RootContainerActivity.class, host.foreground().getClass());
            if (quantity < 14) {
                openTicket(host).type("quantity_edit", String.valueOf(quantity)).type("price_field", "250").tap("Place order").waitFor("Filled");
                assertEquals("Filled", text(host, "statusText"));
            }
        }
        assertEquals(4, server.desk.orders.size());
    }

    /**
     * A placed order opens its post-trade screen over the ticket (the show order status setting is on
     * by default): the order's status and fill, its actions; back is the ticket with the status.
     */
    @Test
    public void aPlacedOrderOpensItsPostTradeScreenWithItsStatus() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        PersistentSettings.instance.setPostOrderStatusScreen(true);
        // the ticket below shows its own status first: the screen's comes when the screen is up
        host.type("quantity_edit", "5").type("price_field", "250").tap("Place order");
        host.waitUntil(() -> host.foreground() instanceof PostTradeExperienceActivity).waitFor("Filled");
        assertEquals(PostTradeExperienceActivity.class, host.foreground().getClass());
        assertEquals("Filled", text(host, "main_status"));
        assertNotNull("the filled order's trades button", host.find("post_trade_open_trades"));
        host.back().waitFor("statusText");
        assertEquals("Filled", text(host, "statusText"));
    }

    @Test
    public void aConditionAddedOnTheTicketGoesWithItsOrderWhichWaitsForIt() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "250");
        host.tap(ResourceStrings.getString(R.string.ORDER_INTRO_CONDITIONAL_TITLE)).waitMillis(2000);
        assertEquals(OrderConditionsActivity.class, host.foreground().getClass());
        host.tap(ResourceStrings.getString(StringIds.lastPriceRowTitle)).waitMillis(2000);
        host.settle().type("search_edit_text", "MSFT").waitMillis(3000);
        host.tap("instruments_row_symbol").waitMillis(3000).tap("MSFT @NASDAQ").waitMillis(3000);
        EditText price = (EditText) ((ViewGroup) host.find("input_cell")).getChildAt(0);
        host.waitUntil(() -> price.getText().length() > 0);
        // a price cleared stays empty over the quotes that follow: OK is refused
        price.setText("");
        host.settle().waitMillis(3000).tap("btnDone").waitMillis(1000);
        assertEquals(OrderConditionsActivity.class, host.foreground().getClass());
        ((EditText) ((ViewGroup) host.find("input_cell")).getChildAt(0)).setText("1");
        host.settle().tap("btnDone").waitMillis(2000);

        host.tap("Place order").waitFor("Submitted");
        OrderDesk.Order order = onlyOrder();
        assertTrue(order.conditions, order.conditions.contains("\"type\":\"LAST\"") && order.conditions.contains("\"conId\":\"272093"));
        assertEquals(OrderDesk.SUBMITTED, order.status);
    }

    @Test
    public void aQuantityAboveTheRulesMaximumIsRefusedWithItsReason() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "2000000").tap("Place order").waitMillis(2000);
        assertEquals("Quantity 2000000.0 exceeds the maximum of 1000000", text(host, "price_error"));
        assertTrue(server.desk.orders.isEmpty());
    }

    @Test
    public void anEmptyOrZeroQuantityIsRefusedWithTheFormsOwnMessage() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "").tap("Place order").waitMillis(1000);
        assertEquals(ResourceStrings.getString(R.string.INVALID_VALUE), text(host, "price_error"));
        host.type("quantity_edit", "0").tap("Place order").waitMillis(1000);
        assertEquals(ResourceStrings.getString(R.string.INVALID_VALUE), text(host, "price_error"));
        assertTrue(server.desk.orders.isEmpty());
    }

    @Test
    public void modifiesThenCancelsAWorkingOrder() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        assertEquals("Submitted", text(host, "statusText"));

        host.type("price_field", "151.5").tap("Modify order").waitMillis(3000);
        assertEquals(151.5, onlyOrder().limitPrice, 0);

        host.tap("Cancel order").waitMillis(4000);
        assertEquals(OrderDesk.CANCELLED, onlyOrder().status);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    /** The post-trade screen's Cancel order, confirmed, cancels the resting order and its progress ends with the status. */
    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void thePostTradeScreensCancelOrderLeavesNoProgress() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        PersistentSettings.instance.setPostOrderStatusScreen(true);
        host.type("quantity_edit", "12").type("price_field", "100").tap("Place order");
        host.waitUntil(() -> host.foreground() instanceof PostTradeExperienceActivity).waitFor("Submitted");
        host.tap("orderActionCancel").waitMillis(1000).tap(ResourceStrings.getString(R.string.OK_BUTTON)).waitMillis(4000);
        assertEquals(OrderDesk.CANCELLED, onlyOrder().status);
        assertNull(host.topDialog());
        // back on the ticket, the cancel it missed behind the post-trade screen closes it
        host.back().waitUntil(() -> host.foreground() instanceof RootContainerActivity);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    /** The post-trade screen's Modify order opens the ticket on the working order, whose Modify order changes its price. */
    @Test
    public void thePostTradeScreensModifyOrderOpensTheWorkingOrderWhosePriceItChanges() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        PersistentSettings.instance.setPostOrderStatusScreen(true);
        host.type("quantity_edit", "12").type("price_field", "100").tap("Place order");
        host.waitUntil(() -> host.foreground() instanceof PostTradeExperienceActivity).waitFor("Submitted");
        host.tap("orderActionModify").waitFor("Modify order");
        assertEquals(OrderEditActivity.class, host.foreground().getClass());
        assertEquals("12", text(host, "quantity_edit"));
        host.type("price_field", "101.5").tap("Modify order").waitMillis(3000);
        assertEquals(101.5, onlyOrder().limitPrice, 0);
    }

    /** Back from the post-trade screen, the ticket's own Cancel order cancels the resting order and closes the ticket. */
    @Test
    public void theTicketCancelsItsRestingOrderAfterThePostTradeScreen() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        PersistentSettings.instance.setPostOrderStatusScreen(true);
        host.type("quantity_edit", "12").type("price_field", "100").tap("Place order");
        host.waitUntil(() -> host.foreground() instanceof PostTradeExperienceActivity).waitFor("Submitted");
        host.back().waitFor("statusText").tap("Cancel order").waitUntil(() -> host.foreground() instanceof RootContainerActivity);
        assertEquals(OrderDesk.CANCELLED, onlyOrder().status);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    public void aTicketOpenedForItsResultTellsItsOpenerWhenItClosesOnItsOrder() {
        Host host = logIn("alice", "alice-pass-1");
        Activity details = host.waitMillis(2000).tap("AAPL").waitMillis(2000).foreground();
        ActivityNavigator.openOrderEntry(details, null, null, ContractDetailsData.fromIntent(details.getIntent()), 'B', false);
        PersistentSettings.instance.setPostOrderStatusScreen(false);
        host.waitMillis(2000).type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        host.tap("Cancel order").waitMillis(4000);
        assertEquals(details, host.foreground());
        assertNotNull(host.find(ResourceStrings.getString(2132085280)));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void closeAllPositionsFromThePortfolioMenuPreviewsAndPlacesTheClosingOrders() {
        Host host = openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitFor("Filled");
        host.back().waitMillis(1000).back().waitMillis(1000);
        host.tap("Portfolio").waitMillis(3000).tap("page_menu_button").waitMillis(1000);
        host.tap(ResourceStrings.getString(R.string.CLOSE_ALL_POSITIONS)).waitMillis(2000);
        assertEquals(CloseAllPositionsActivity.class, host.foreground().getClass());

        host.tap(ResourceStrings.getString(R.string.PREVIEW)).waitMillis(2000);
        assertNotNull(host.find("S 10 AAPL MKT"));
        host.tap(ResourceStrings.getString(R.string.SUBMIT_ORDER)).waitMillis(3000);
        assertEquals(ResourceStrings.getString(R.string.close_all_placed, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        assertEquals(0, server.desk.positions("U1000001").values().iterator().next().quantity, 0);
    }

    @Test
    public void aFuturesDetailsListItsCalendarSpreadWhoseDetailsOpen() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        ((BaseActivity) host.foreground()).getToolbars().get(0).getSearchView().performClick();
        host.settle().type("search_edit_text", "ES").waitMillis(3000);
        host.tap("ES - E-mini S&P 500 MAR").waitMillis(4000).tap("ES @CME").waitMillis(4000);
        host.tap("Mar 21 2025 Mar - Jun 20 2025 Jun").waitMillis(2000).tap("view_details").waitMillis(4000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertNotNull(host.find("ES MAR-JUN calendar spread"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aHeldStocksDetailsOpenItsExitStrategyWithItsTwoExits() {
        Host host = openExitStrategy(openTicket(logIn("alice", "alice-pass-1")));
        assertEquals(LorreVikActivity.class, host.foreground().getClass());
        assertNull(host.topDialog());
        assertNotNull(host.find(ResourceStrings.getString(2132085475)));
        assertNotNull(host.find(ResourceStrings.getString(2132085928)));

        List<LorreVikPriceEditor> editors = new ArrayList<>();
        List<Double> prices = new ArrayList<>();
        host.waitUntil(() -> {
            editors.clear();
            prices.clear();
            collectPrices(host.foreground().getWindow().getDecorView(), editors, prices);
            return prices.size() == 2;
        });
        double cost = server.desk.positions("U1000001").values().iterator().next().avgCost;
        assertEquals(2, prices.size());
        assertTrue(prices + " around " + cost, prices.get(0) > cost && prices.get(1) < cost);
        assertTrue(host.describe().stream().anyMatch(line -> line.matches(".*\\] [0-9.]+ USD")));

        // a profit taker typed below the market (above the stop loss) is taken: it fills at once, and its OCA group's stop loss is cancelled
        String typed = String.format(Locale.US, "%.2f", (prices.get(1) + cost) / 2);
        editors.get(0).editText.requestFocus();
        editors.get(0).editText.setText(typed);
        editors.get(0).editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.tap("Preview").waitFor("create_exit_strategy_button");
        assertEquals("U1000001", text(host, "account"));
        host.tap("create_exit_strategy_button");
        host.waitUntil(() -> server.desk.orders.size() == 3);
        assertTrue(server.desk.orders.values().stream().anyMatch(o -> "S".equals(o.side) && Double.valueOf(typed).equals(o.limitPrice) && o.ocaGroup != null));
        // the submit's answer closes the screen: the contract's details are back, and their orders show the group's two ends
        host.waitUntil(() -> !(host.foreground() instanceof LorreVikActivity));
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(R.string.TRANSACTION_HISTORY)).waitMillis(3000);
        ListView orders = host.tap("Orders").waitMillis(3000).foreground().findViewById(R.id.orders_list);
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < orders.getCount(); i++) {
            statuses.add(((OrderRow) orders.getItemAtPosition(i)).status());
        }
        assertTrue(statuses.toString(), statuses.contains(OrderDesk.CANCELLED) && statuses.stream().filter(OrderDesk.FILLED::equals).count() == 2);
        // the stop's row shows its own price, with no 0.0 for the limit price a stop does not take
        assertNotNull(host.find("STP 10 @ " + prices.get(1)));
    }

    /** The exit strategy's stop loss, opened from the Orders page, shows its stop price on the ticket of its contract, whose Modify order changes it. */
    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aWorkingStopOrderOpensFromTheOrdersPageWithItsStopPriceWhichModifyChanges() {
        Host host = openExitStrategy(openTicket(logIn("alice", "alice-pass-1")));
        host.tap("Preview").waitFor("create_exit_strategy_button").tap("create_exit_strategy_button");
        host.waitUntil(() -> !(host.foreground() instanceof LorreVikActivity));
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(R.string.TRANSACTION_HISTORY)).waitMillis(3000);
        OrderDesk.Order stop = server.desk.orders.values().stream().filter(o -> "STP".equals(o.orderType)).findFirst().get();
        host.tap("Orders").waitMillis(3000).tap("STP 10 @ " + stop.auxPrice).waitFor("Modify order");
        assertEquals("AAPL", ContractDetailsData.fromIntent(host.foreground().getIntent()).getContract().getSymbol());
        assertEquals(stop.auxPrice, Double.parseDouble(text(host, "price_field")), 0);
        host.type("price_field", "150.5").tap("Modify order").waitMillis(3000);
        assertEquals(150.5, stop.auxPrice, 0);
    }

    @Test
    public void theLaunchpadsBookTraderShowsThePickedContractsDepthRows() throws InterruptedException {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Trade").waitFor(ResourceStrings.getString(R.string.TOOL_BOOK_TRADER));
        host.tap(ResourceStrings.getString(R.string.TOOL_BOOK_TRADER)).waitFor("search_edit_text");
        host.type("search_edit_text", "AAPL").waitFor("instruments_row_symbol");
        host.tap("instruments_row_symbol").waitFor("AAPL @NASDAQ");
        host.tap("AAPL @NASDAQ");
        // the pick waits 3 s of the screen's clock for the record's order types: that clock goes slower here than real time
        for (int tries = 0; tries < 2000 && !(host.settle().foreground() instanceof BookTraderActivity); tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(BookTraderActivity.class, host.foreground().getClass());
        host.waitFor("book_price");
        ViewGroup rows = (ViewGroup) host.find("book_rows");
        assertEquals(2 * DepthHandler.LEVELS, rows.getChildCount());
    }

    /** The watchlist's AAPL row, long-pressed, shows its popup; its Buy opens the ticket. */
    static Host openTicket(Host host) {
        host.waitMillis(2000);
        // on a loaded machine the popup can miss the first long press
        for (int tries = 0; tries < 3 && host.press("AAPL").waitFor("Buy").find("Buy") == null; tries++) {
            host.waitMillis(1000);
        }
        host.tap("Buy").waitFor("quantity_edit").waitForNoDialog();
        assertEquals(OrderEditActivity.class, host.foreground().getClass());
        // these walks follow the ticket's own status: the post-trade screen over it is off (its setting)
        PersistentSettings.instance.setPostOrderStatusScreen(false);
        return host;
    }

    /** Ten AAPL bought on the ticket, then their details' page menu's Exit strategy. */
    private static Host openExitStrategy(Host host) {
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitFor("Filled");
        host.back().waitMillis(1000).back().waitMillis(1000);
        host.tap("AAPL").waitMillis(3000).tap("page_menu_button").waitMillis(1000);
        return host.tap(ResourceStrings.getString(R.string.EXIT_STRATEGY)).waitMillis(3000);
    }

    /** The prices the exit strategy's price editors show, in the screen's order. */
    private static void collectPrices(View view, List<LorreVikPriceEditor> editors, List<Double> prices) {
        if (view instanceof LorreVikPriceEditor && ((LorreVikPriceEditor) view).getText().length() > 0) {
            editors.add((LorreVikPriceEditor) view);
            prices.add(Double.valueOf(((LorreVikPriceEditor) view).getText().toString()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPrices(((ViewGroup) view).getChildAt(i), editors, prices);
            }
        }
    }

    private OrderDesk.Order onlyOrder() {
        assertEquals(1, server.desk.orders.size());
        return server.desk.orders.values().iterator().next();
    }

    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }
}
