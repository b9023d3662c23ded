package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import atws.activity.combo.OptionChainActivity;
import atws.activity.combo.dalbedex.DalbeDexActivity;
import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.activity.exercise.OptionExerciseActivity;
import atws.activity.exercise.OptionExerciseFragment;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.activity.optionwizard.TwsOptionWizardWebAppActivity;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.app.R;
import atws.shared.activity.combo.OptionChainRow;
import atws.shared.persistent.PersistentSettings;
import resources.ResourceStrings;
import utils.NumberUtils;

/**
 * Options against the stand-in: a watchlist row's long-press menu opens the option chain of its
 * contract (the combo web app), whose page menu reverts to the legacy chain of the stand-in's
 * strikes with their quotes, and its page menu the chain settings; an option bought through the search (a
 * stock's derivative types) shows on the portfolio's Options page, whose row opens the position's actions,
 * and from its details its exercise page.
 */
public class OptionsTest extends StandInTest {

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aWatchlistRowsOptionChainShowsTheStandInsStrikesWithTheirQuotes() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        OptionChainActivity chain = legacyChain(host);
        assertTrue(PersistentSettings.instance.isShowLegacyOptionChains());
        String title = chain.getSubscription().getTitle();
        assertTrue(title, title.startsWith("AAPL 20"));
        assertNotNull("the strike at the money", host.find("190"));
        OptionChainRow atTheMoney = chain.getSubscription().getSelectedRow();
        assertEquals("190", atTheMoney.getStrike());
        assertNotNull("the call's bid from the stand-in", NumberUtils.parseDoubleOrNull(atTheMoney.getBidPrice(true)));
        assertNotNull("the put's bid from the stand-in", NumberUtils.parseDoubleOrNull(atTheMoney.getBidPrice(false)));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void anOptionBoughtThroughTheSearchShowsOnThePortfoliosOptionsPageWhoseActionsLeadToItsExerciseDetailsAndClosingOrder() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        // the launchpad's Buy: the search's full query lists AAPL with its derivative types, whose Options open
        // the selection of the stand-in chain's expiry, right and strike; the option picked opens the ticket
        host.tap("Trade").waitFor("Buy").tap("Buy").waitMillis(1000);
        host.settle().type("search_edit_text", "AAPL").action("search_edit_text").waitFor("Derivatives");
        host.tap("Derivatives").tap("Options").waitFor("160").tap("Put").tap("Call").waitMillis(2000);
        String option = host.tap("160").tap("190").waitMillis(1000).describe().stream()
                .filter(line -> line.matches(".*AAPL 20\\d{6} 190 Call @SMART")).findFirst().orElse("] none");
        host.tap(option.substring(option.indexOf("] ") + 2)).waitFor("quantity_edit");
        host.type("quantity_edit", "2").type("price_field", "100").tap("Place order").waitFor("Filled");
        String call = server.desk.positions("U1000001").keySet().iterator().next();
        assertEquals(2, server.desk.positions("U1000001").get(call).quantity, 0);
        while (!(host.foreground() instanceof RootContainerActivity)) {
            host.back().waitMillis(1000);
        }

        // the portfolio's tabs follow the summary its positions' answer brings (one option): the stand-in
        // sends it again each second, so the tab shows on the page or, at the latest, when it opens again
        host.tap("Portfolio").waitMillis(4000);
        if (host.find("Options") == null) {
            host.back().waitMillis(1000).tap("Portfolio").waitMillis(4000);
        }
        host.tap("Options").waitMillis(2000);
        optionRow(host).performClick();
        host.waitMillis(2000).tap("Send instructions").waitMillis(4000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertTrue(host.describe().stream().anyMatch(line -> line.matches(".*AAPL 20\\d{6} 190 C")));

        // the position is held long, so the stand-in marks it exercisable: its menu opens the exercise page
        host.tap("page_menu_button").waitMillis(500).tap("Exercise lapse").waitMillis(4000);
        OptionExerciseActivity exercise = (OptionExerciseActivity) host.foreground();
        String url = shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://webapps.example/exercise/") && url.contains("acctId=U1000001"));
        assertEquals(call, ((OptionExerciseFragment) exercise.getMainFragment()).getSubscription().webAppData.getExtraParams().get("conidex"));

        // the row's Details opens the option's details, and its Close the ticket that closes the whole position
        while (!(host.foreground() instanceof RootContainerActivity)) {
            host.back().waitMillis(1000);
        }
        optionRow(host).performClick();
        host.waitMillis(2000).tap("Details").waitMillis(3000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        host.back().waitMillis(1000);
        optionRow(host).performClick();
        host.waitMillis(2000).tap(ResourceStrings.getString(R.string.PORT_CLOSE)).waitFor("quantity_edit");
        assertEquals("2", ((TextView) host.find("quantity_edit")).getText().toString());
        // a marketable price: the stand-in fills the sell at the bid
        host.type("price_field", "0.01").tap("Place order").waitUntil(() -> server.desk.positions("U1000001").get(call).quantity == 0);
        assertEquals(0, server.desk.positions("U1000001").get(call).quantity, 0);
    }

    /** The option's row on the portfolio's Options page. */
    private static View optionRow(Host host) {
        RecyclerView list = (RecyclerView) host.find("portfolioRecyclerView2");
        View optionRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == 3) {
                optionRow = list.getChildAt(i);
            }
        }
        assertNotNull("the option's row on the Options page", optionRow);
        return optionRow;
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theChainsSettingsKeepTheStrikesChosenAndRefuseAWrongCustomCount() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        legacyChain(host);
        host.tap("page_menu_button").waitMillis(500).tap("Settings").waitMillis(1000);
        assertEquals(DalbeDexActivity.class, host.foreground().getClass());
        host.tap("Strikes 8").back().waitMillis(500);
        assertEquals(OptionChainActivity.class, host.foreground().getClass());
        host.tap("page_menu_button").waitMillis(500).tap("Settings").waitMillis(1000);
        assertTrue(((RadioButton) ((View) host.find("Strikes 8").getParent()).findViewById(R.id.selected)).isChecked());
        host.type("Custom", "0").back().waitMillis(500);
        assertEquals("Chain settings validation error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLaunchpadsWizardToolOpensTheWizardPageOfTheStockSearchedFor() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("Trade").waitFor("Options wizard").tap("Options wizard").waitMillis(1000);
        host.settle().type("search_edit_text", "AAPL").waitFor("instruments_row_symbol");
        host.tap("instruments_row_symbol").waitFor("AAPL @NASDAQ").tap("AAPL @NASDAQ").waitMillis(3000);
        assertEquals(TwsOptionWizardWebAppActivity.class, host.foreground().getClass());
        assertEquals("265598", host.foreground().getIntent().getStringExtra("atws.activity.conidExchange").split("@")[0]);
        WebView page = (WebView) host.find("webViewContent");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://webapps.example/optwizard/") && url.contains("acctId=U1000001"));

        // the page talks to the app through its bridge: its close ends the wizard
        RestWebAppProcessor.JsBridge bridge = (RestWebAppProcessor.JsBridge) shadowOf(page).getJavascriptInterface("$app");
        assertNotNull("the wizard page's $app bridge", bridge);
        bridge.postMessage("{\"action\":\"close\"}");
        host.waitMillis(1000);
        assertTrue(host.foreground().getClass().getName(), !(host.foreground() instanceof TwsOptionWizardWebAppActivity));
    }

    /** The legacy chain of AAPL, opened from its watchlist row's option chain (a user who had the legacy chain before). */
    private static OptionChainActivity legacyChain(Host host) {
        PersistentSettings.instance.setSwitchToLegacyOptionsChainEnabled(true);
        // on a loaded machine the popup can miss the first long press
        for (int tries = 0; tries < 3 && host.press("AAPL").waitFor("Option chain").find("Option chain") == null; tries++) {
            host.waitMillis(1000);
        }
        host.tap("Option chain").waitMillis(3000);
        assertEquals(WebAppComboActivity.class, host.foreground().getClass());
        assertNotNull(host.find("AAPL"));
        host.tap("page_menu_button").waitMillis(500).tap("Revert to legacy option chain").waitMillis(6000);
        assertEquals(OptionChainActivity.class, host.foreground().getClass());
        OptionChainActivity chain = (OptionChainActivity) host.foreground();
        // its expiry, strikes and quotes come with the stand-in's answers
        host.waitUntil(() -> chain.getSubscription().getSelectedRow() != null
                && NumberUtils.parseDoubleOrNull(chain.getSubscription().getSelectedRow().getBidPrice(false)) != null);
        return chain;
    }
}
