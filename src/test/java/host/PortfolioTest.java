package host;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import app.contract.ConidExchange;
import app.contract.Contract;
import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.main.RootContainerActivity;
import contractdetails.ContractDetailsData;
import standin.OrderDesk;

/**
 * The portfolio against the stand-in: a bought position shows on the portfolio page with the
 * values the server computes from its fill (its average cost, its market value).
 */
public class PortfolioTest extends StandInTest {

    @Test
    public void aFilledBuyShowsOnThePortfolioPageWithItsValues() {
        Host host = logIn("alice", "alice-pass-1");
        Contract contract = new Contract(new ConidExchange(265598, "NASDAQ"), "AAPL", "STK", "USD");
        host.foreground().startActivity(ActivityNavigator.orderIntent(host.foreground(), new ContractDetailsData(contract), 'B', false, null));
        host.waitMillis(2000);
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitMillis(4000);
        while (!(host.foreground() instanceof RootContainerActivity)) {
            host.back().waitMillis(1000);
        }

        host.tap("Portfolio").waitMillis(4000);
        List<String> texts = new ArrayList<>();
        collectTexts(host.foreground().getWindow().getDecorView(), texts);
        OrderDesk.Position position = server.desk.positions("U1000001").values().iterator().next();
        assertTrue(texts.toString(), texts.contains("AAPL"));
        assertTrue(texts.toString(), texts.contains(String.format(Locale.US, "%.2f", position.avgCost)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d{4}\\.\\d{2}")));
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
