package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import atws.activity.trades.TradeDetailsActivity;

import java.util.ArrayList;

import org.junit.Test;

import standin.OrderDesk;
import utils.NumberUtils;

/**
 * The transaction history from the main screen's bottom bar: an order placed and filled through
 * the ticket shows on its trades page, and its row opens the fill's details.
 */
public class TradesTest extends StandInTest {

    @Test
    public void aFilledOrderShowsAsATradeInTheTransactionHistory() {
        ListView trades = tradesPage(logIn("alice", "alice-pass-1"));
        assertEquals(1, trades.getCount());
        ArrayList<View> symbols = new ArrayList<>();
        trades.findViewsWithText(symbols, "AAPL", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, symbols.size());
    }

    @Test
    public void aTradeRowOpensTheDetailsOfItsFill() {
        Host host = logIn("alice", "alice-pass-1");
        ListView trades = tradesPage(host);
        trades.performItemClick(trades.getChildAt(0), 0, 0);
        host.waitMillis(2000);

        assertEquals(TradeDetailsActivity.class, host.foreground().getClass());
        OrderDesk.Trade fill = server.desk.trades("U1000001").get(0);
        assertNotNull(host.find("Buy"));
        assertNotNull(host.find(NumberUtils.formatNumber(fill.price)));
        assertNotNull(host.find("U1000001"));
        assertNotNull(host.find(fill.execId));
    }

    /** Buys 10 AAPL through the ticket (filled at once), then opens the history's trades page. */
    private static ListView tradesPage(Host host) {
        OrderTest.openTicket(host);
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitMillis(4000);
        host.back().waitMillis(1000).back().waitMillis(1000);
        host.tap("Transaction history").waitMillis(3000).tap("Trades").waitMillis(3000);
        return host.foreground().findViewById(2131431820);
    }
}
