package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import app.navigation.ServiceLocator;
import atws.activity.account.AccountActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.app.R;

/**
 * The account screen from the navigation menu's Account entry: after a buy through the ticket, its
 * summary page shows the totals that the stand-in computes for the session's account from its
 * starting cash (stubs/data/cash.txt) and the fill, and its cash page the cash by currency.
 */
public class AccountTest extends StandInTest {

    @Test
    public void theMenusAccountEntryShowsTheAccountSummaryAndCashAfterAFill() {
        Host host = logIn("alice", "alice-pass-1");
        OrderTest.openTicket(host);
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitFor("Filled");
        host.back().waitMillis(1000).back().waitMillis(1000);

        NavMenuHandler.openNavIntent(host.foreground(), ServiceLocator.getAccountIntentFactory().createAccountIntent(host.foreground()));
        host.waitMillis(3000);
        assertEquals(AccountActivity.class, host.foreground().getClass());
        double cash = valueOf(host, "Total Cash");
        double marketValue = valueOf(host, "Market Value");
        assertTrue(cash < 100000 && marketValue > 0);
        assertEquals(cash + marketValue, valueOf(host, "Net Liquidation"), 0.005);

        host.tap("Cash").waitMillis(2000);
        assertEquals(cash, valueOf(host, "USD"), 0.005);
    }

    private static double valueOf(Host host, String name) {
        View row = (View) host.find(name).getParent();
        return Double.parseDouble(((TextView) row.findViewById(R.id.value)).getText().toString());
    }
}
