package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import app.attrs.AppHostImpl;
import atws.app.R;
import atws.impact.contractdetails3.ContractDetailsActivity3;
import atws.impact.orders.ImpactOrderEditActivity;
import atws.impact.orders.posttrade.ImpactPostTradeExperienceActivity;
import atws.shared.app.TrustedCertificateStore;
import atws.shared.persistent.PersistentSettings;

/**
 * The impact ticket's focused flow, reached as a user reaches it: the ticket's title toggle (its order
 * type one the focused flow takes) opens the flow's quantity step on the ticket's subscription, whose
 * rules progress ends when the step takes the subscription's rules. The flavour as in ImpactTest.
 */
@Config(instrumentedPackages = "atws.impact")
public class ImpactFocusedOrderTest extends StandInTest {

    /** The impact login screen turns SSL on. */
    @Override
    protected boolean ssl() { return true; }

    /** Buy's ticket: its title toggle opens the focused quantity step (its editors, the order's account and Next); Next, Next and Submit place the order, and its status page opens. */
    @Test
    public void theTicketsTitleToggleOpensTheFocusedQuantityStep() {
        PersistentSettings.instance.setImpactBuildSimulation(true);
        AppHostImpl.initAppType();
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitFor("username_edit");
        host.type("username_edit", "hal").type("password_edit", "hal-pass-8").tap("loginButton").waitFor("Accept");
        host.tap("Accept").waitFor("AAPL");
        host.tap("AAPL").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        host.waitFor("buy").tap("buy").waitUntil(() -> host.foreground() instanceof ImpactOrderEditActivity);
        host.waitUntil(() -> host.find("x7f0b0082") != null && ((TextView) host.find("x7f0b0082")).length() > 0);
        host.waitForNoDialog().tap("x7f0b0772").waitFor("complex_trader_place_order");
        assertNull("the rules' progress", host.waitForNoDialog().topDialog());
        assertNotNull("the step's Next", host.find("complex_trader_place_order"));
        assertTrue("the step's editors", host.foreground().findViewById(R.id.order_quantity_group).isShown());
        TextView quantity = host.foreground().findViewById(R.id.order_quantity_layout_impact);
        assertTrue("the order's quantity in the step's editor", quantity.getText().length() > 0);
        assertTrue(((TextView) host.find("account_label")).getText().toString(), ((TextView) host.find("account_label")).getText().toString().equals("U8000001"));
        // Next: the price step with the limit price; Next: the preview of the order; its submit places it at the stand-in
        host.tap("complex_trader_place_order").waitFor("order_limit_price_layout_impact");
        assertNotNull("the price step's quote ladder", host.find("price_ladder_layout"));
        host.tap("complex_trader_place_order").waitFor("submit_order");
        assertTrue(((TextView) host.find("orderDetailsLabel")).getText().toString().startsWith("Buy 100 AAPL Limit"));
        int orders = server.desk.orders.size();
        host.tap("submit_order").waitUntil(() -> server.desk.orders.size() > orders);
        assertEquals("AAPL", server.desk.orders.values().stream().reduce((first, last) -> last).get().contract.symbol);
        // the submit's answer opens the result page, the flavour's status page of the order
        host.waitUntil(() -> host.foreground() instanceof ImpactPostTradeExperienceActivity).waitFor("order_description");
        host.waitUntil(() -> ((TextView) host.find("order_description")).length() > 0);
        assertEquals("APPLE INC", ((TextView) host.find("order_description")).getText().toString());
    }

    @After
    public void regularFlavour() {
        PersistentSettings.instance.setImpactBuildSimulation(false);
        AppHostImpl.initAppType();
        TrustedCertificateStore.removeHost("127.0.0.1");
    }
}
