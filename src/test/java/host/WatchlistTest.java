package host;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import atws.activity.base.BaseActivity;

/**
 * The watchlist page of the main screen against the stand-in server: its default watchlist (the
 * stocks of the stand-in's data) shows one row a stock with live quotes.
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
        ((BaseActivity) host.foreground()).getToolbars().get(0).getSearchView().performClick();
        host.settle().type("search_edit_text", "EUR").waitMillis(3000);
        assertTrue(host.describe().toString(), host.describe().toString().contains("[instruments_row_symbol] EUR.USD"));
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
}
