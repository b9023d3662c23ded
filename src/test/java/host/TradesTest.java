package host;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The transaction history from the main screen's bottom bar: an order placed and filled through
 * the ticket shows on its trades page.
 */
public class TradesTest extends StandInTest {

    @Test
    public void aFilledOrderShowsAsATradeInTheTransactionHistory() {
        Host host = OrderTest.openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitMillis(4000);
        host.back().waitMillis(1000).back().waitMillis(1000);

        host.tap("Transaction history").waitMillis(3000).tap("Trades").waitMillis(3000);
        ListView trades = host.foreground().findViewById(2131431820);
        assertEquals(1, trades.getCount());
        ArrayList<View> symbols = new ArrayList<>();
        trades.findViewsWithText(symbols, "AAPL", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, symbols.size());
    }
}
