package host;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import app.navigation.ServiceLocator;
import atws.activity.account.AccountActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.app.R;

/**
 * The account screen from the navigation menu's Account entry: its summary page shows the totals
 * that the stand-in computes for the session's account (alice starts with her cash alone).
 */
public class AccountTest extends StandInTest {

    @Test
    public void theMenusAccountEntryShowsTheAccountSummary() {
        Host host = logIn("alice", "alice-pass-1");
        NavMenuHandler.openNavIntent(host.foreground(), ServiceLocator.getAccountIntentFactory().createAccountIntent(host.foreground()));
        host.waitMillis(3000);
        assertEquals(AccountActivity.class, host.foreground().getClass());
        assertEquals("100000.00", valueOf(host, "CASH_BALANCE"));
        assertEquals("100000.00", valueOf(host, "NET_LIQUIDATION"));
        assertEquals("0.00", valueOf(host, "MARKET_VALUE"));
    }

    private static String valueOf(Host host, String name) {
        View row = (View) host.find(name).getParent();
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }
}
