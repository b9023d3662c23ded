package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.SharedBaseFragment;
import atws.activity.base.BaseActivity;
import atws.activity.contractdetails.ContractDetailsOrderBottomSheet;
import atws.activity.contractdetails2.CdSectionEditorActivity;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.contractdetails4.ContractDetails4TabEditActivity;
import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.PostTradeExperienceActivity;
import atws.app.R;
import atws.chart.FullScreenChartActivity;
import atws.shared.chart.TimeSeriesResponse;
import atws.shared.persistent.PersistentSettings;
import control.ControlRegistry;
import resources.ResourceStrings;
import standin.DepthHandler;

/**
 * Contract details against the stand-in: a watchlist row opens them, with the price panel live
 * from the server's market data and the Overview tab's chart section; a tap on the chart opens the
 * full-screen chart of the same contract with its price history from the server, which it draws
 * itself once the user switches the TradingView chart off.
 */
public class ContractDetailsTest extends StandInTest {

    @Test
    public void aWatchlistRowOpensThemWithTheLivePricePanelAndTheChartWhichOpensFullScreen() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());

        assertTrue("the last price shows: " + host.describe(), host.describe().stream().anyMatch(ContractDetailsTest::isStandInPrice));
        // the price panel's bid and ask in the contract's decimals (the price scale its details gave)
        for (String id : new String[] {"x7f0b02a0", "x7f0b0215"}) {
            assertTrue(id + ": " + host.describe(), isStandInPrice("] " + ((TextView) host.find(id)).getText()));
        }
        assertNotNull(host.find("APPLE INC"));
        assertNotNull(host.find("Overview"));
        assertNotNull("the chart section's periods", host.find("5D"));

        host.tap("chart_view").waitMillis(2000);
        assertEquals(FullScreenChartActivity.class, host.foreground().getClass());
        TimeSeriesResponse history = ((FullScreenChartActivity) host.foreground()).getSubscription().getChartActivity().getResponse();
        assertFalse(history.getErrorText(), history.isError());
        assertTrue(history.getKey().getConidExString(), history.getKey().getConidExString().startsWith("265598"));
        assertFalse("the stand-in's bars", history.getSeries().isEmpty());
    }

    @Test
    public void theDetailsPricePanelShowsALaterQuoteWhileTheyStayOpen() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("MSFT").waitMillis(3000);
        String first = pricePanel(host);
        // the stand-in's price moves a tick in a few seconds
        host.waitUntil(() -> !first.equals(pricePanel(host)));
        assertNotEquals(first, pricePanel(host));
    }

    @Test
    public void theFullScreenChartSwitchedOffTradingViewDrawsTheServersHistoryItself() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000);
        host.tap("chart_view").waitMillis(2000);
        assertNull("the TradingView page shows", host.find("5D"));

        // the TradingView switch (the session allows it), then the confirmation's OK
        host.foreground().findViewById(2131432041).performClick();
        host.settle().tap("button1").waitMillis(3000);
        assertFalse(PersistentSettings.instance.isTradingViewChart());
        assertEquals(FullScreenChartActivity.class, host.foreground().getClass());
        assertNotNull("the chart's periods", host.find("5D"));
        TimeSeriesResponse history = ((FullScreenChartActivity) host.foreground()).getSubscription().getChartActivity().getResponse();
        assertFalse("the stand-in's bars", history.getSeries().isEmpty());
    }

    @Test
    public void switchingTradingViewOffByMistakeAsksFirstAndCancelKeepsIt() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000);
        host.tap("chart_view").waitMillis(2000);
        host.foreground().findViewById(2131432041).performClick();
        host.settle();
        assertNotNull("the code's own question", host.find(ResourceStrings.getString(2132084719)));
        host.tap("button2").waitMillis(1000);
        assertTrue(PersistentSettings.instance.isTradingViewChart());
        assertTrue(((android.widget.Checkable) host.foreground().findViewById(2131432041)).isChecked());
        assertNull("the TradingView page stays", host.find("5D"));
    }

    @Test
    public void theOverviewsWebAndBotSectionsAreCreatedWithTheirSubscriptions() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000);
        FragmentManager fragments = ((FragmentActivity) host.foreground()).getSupportFragmentManager();

        for (String section : new String[] {"cd4_section_performance", "cd4_section_hotNews", "cd4_section_options"}) {
            Fragment fragment = byTag(fragments, section);
            assertNotNull(section, fragment);
            Fragment shown = section.endsWith("options") ? fragment.getChildFragmentManager().getFragments().get(0) : fragment;
            assertNotNull(section + "'s subscription", ((SharedBaseFragment<?>) shown).getSubscription());
        }
        TextView bot = (TextView) host.find("x7f0b08ca");
        assertTrue(bot.getText().toString(), bot.getText().toString().contains("AAPL @NASDAQ"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theTabsMovedInTheEditorOfThePageMenuShowInTheOpenDetailsAndKeepTheirOrderWhenTheyOpenAgain() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000);
        assertTrue(indexOf(host, "Company") < indexOf(host, "Related"));
        host.tap("page_menu_button").waitMillis(500);
        host.tap("Sections").waitMillis(1000);
        ContractDetails4TabEditActivity editor = (ContractDetails4TabEditActivity) host.foreground();
        // the user drags Related (the second handle) above Company, then goes back
        host.drag("handle#2", "Company");
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitMillis(1000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertTrue("the open details: " + host.describe(), indexOf(host, "Related") < indexOf(host, "Company"));

        host.back().waitMillis(1000);
        host.tap("AAPL").waitMillis(3000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertTrue(host.describe().toString(), indexOf(host, "Related") < indexOf(host, "Company"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aCompanySectionUncheckedInItsEditorStaysUncheckedWhenTheEditorOpensAgain() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(500);
        host.tap(ResourceStrings.getString(R.string.CUSTOMIZE_COMPANY)).waitFor("check_box");
        host.tap("Calendar").waitMillis(500);
        host.foreground().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // the unsaved changes' question: save
        host.settle().tap("button1").waitMillis(1000);
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());

        host.tap("page_menu_button").waitMillis(500);
        host.tap(ResourceStrings.getString(R.string.CUSTOMIZE_COMPANY)).waitFor("check_box");
        android.view.View calendarRow = (android.view.View) host.find("Calendar").getParent().getParent();
        assertFalse(((android.widget.CheckBox) calendarRow.findViewById(R.id.check_box)).isChecked());
        assertTrue(((android.widget.CheckBox) ((android.view.View) host.find("Holdings").getParent().getParent()).findViewById(R.id.check_box)).isChecked());
    }

    @Test
    public void theTradePanelOfATradableContractBuysThroughTheOrderTicket() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitFor("button1");
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertTrue(host.find("button2").isShown());
        host.tap("button1").waitMillis(2000);
        assertEquals(OrderEditActivity.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLegacyScreenShowsTheContractsSectionsAndASectionHiddenInItsEditorStaysHiddenWhenItOpensAgain() {
        Host host = openLegacyDetails();
        assertNotNull(host.find("APPLE INC"));
        assertNull("a live stock's Trade section", host.find(ResourceStrings.getString(R.string.EXPIRED_TITLE)));
        assertTrue("the last price shows: " + host.describe(), host.describe().stream().anyMatch(ContractDetailsTest::isStandInPrice));
        assertNotNull(host.find("Key statistics"));
        host.tap("Stock info").waitMillis(1000);
        assertNotNull("the expanded section's fields", host.find("Market cap"));
        host.tap(ResourceStrings.getString(R.string.CD2_SECTION_DIVIDENDS)).waitMillis(1000);
        assertTrue("the stand-in's dividends: " + host.describe(), host.describe().stream().anyMatch(line -> line.contains(" 0.25 USD ")));

        host.tap("page_menu_button").waitMillis(500);
        host.tap(ResourceStrings.getString(R.string.CONFIG_MENU_SECTION_EDITOR)).waitMillis(1000);
        CdSectionEditorActivity editor = (CdSectionEditorActivity) host.foreground();
        host.tap("Key statistics").waitMillis(500);
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitMillis(1000);
        assertEquals(ContractDetailsActivity2.class, host.foreground().getClass());
        assertNull(host.find("Key statistics"));

        host.back().waitMillis(1000);
        host.tap("AAPL").waitMillis(3000);
        assertEquals(ContractDetailsActivity2.class, host.foreground().getClass());
        assertNotNull(host.find("Stock info"));
        assertNull(host.describe().toString(), host.find("Key statistics"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLegacyScreensTradePanelBuysATradableContractThroughTheOrderTicket() {
        Host host = openLegacyDetails();
        assertNotNull("the trade section", host.find(ResourceStrings.getString(R.string.CD2_SECTION_TRADE_ACTIONS)));
        assertNull(host.find("info_message"));
        host.tap("button1").waitMillis(2000);
        assertEquals(OrderEditActivity.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLegacyTradePanelRefusesAnExpiredContractAndATapSaysWhy() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        ((BaseActivity) host.foreground()).getToolbars().get(0).getSearchView().performClick();
        host.settle().type("search_edit_text", "ES").waitMillis(3000);
        host.tap("ES - E-mini S&P 500 MAR").waitMillis(4000).tap("ES @CME").waitMillis(4000);
        host = openLegacyDetails(host);
        String refusal = ResourceStrings.getString(R.string.INSUFFICIENT_PERMISSIONS);
        host.tap(refusal).waitMillis(500);
        assertEquals(refusal, ((TextView) host.find("trading_restricted_title")).getText().toString());
        assertNull("the buy button", host.find("button1"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLegacyOrdersSectionShowsAWorkingOrderOfTheContractAsItsRow() {
        Host host = OrderTest.openTicket(logIn("alice", "alice-pass-1"));
        // the ticket shows its progress until the placed order's rules come: a back then would close the progress
        host.type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        host.waitForNoDialog().back().waitMillis(1000).tap("AAPL").waitMillis(3000);
        host = openLegacyDetails(host);
        assertEquals("1 / 1", ((TextView) host.find("modified_order_id")).getText().toString());
        host.tap("Orders").waitFor("LMT 10 @ 150.0");
        assertNotNull(host.find("AAPL DAY"));
    }

    @Test
    public void aHeldStocksDetailsShowItsPositionAndMarketValueInTheBottomSheetFollowingTheQuotesAndABuyThere() {
        Host host = OrderTest.openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitFor("Filled");
        host.waitForNoDialog().back().waitMillis(1000).tap("AAPL").waitFor("title_value");
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertEquals("10", text(host, "title_value"));
        // the section's last follows the quotes; its market value is the quantity at the last
        String last = text(host, "last_r_value_text");
        host.waitUntil(() -> !last.equals(text(host, "last_r_value_text")));
        assertEquals(10 * Double.parseDouble(text(host, "last_r_value_text")), Double.parseDouble(text(host, "details_cell")), 0.001);
        // a buy from the details (its post-trade screen, as by default, then back) shows in the section, which stayed open
        PersistentSettings.instance.setPostOrderStatusScreen(true);
        host.tap("button1").waitFor("quantity_edit").type("quantity_edit", "5").type("price_field", "250").tap("Place order");
        host.waitUntil(() -> host.foreground() instanceof PostTradeExperienceActivity).back().waitMillis(1000).back();
        host.waitUntil(() -> host.find("title_value") != null && "15".equals(text(host, "title_value")));
        assertEquals("15", text(host, "title_value"));
    }

    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void aContractNotHeldShowsItsWorkingOrderInTheBottomSheet() {
        Host host = OrderTest.openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        host.waitForNoDialog().back().waitMillis(1000).tap("AAPL").waitFor("150.0");
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertNotNull("the sheet shows", host.find("cd4_bottom_sheet"));
        View price = host.find("150.0");
        assertNotNull("the order's row: " + host.describe(), price);
        assertEquals("its title, the server's type text", "LMT", ((TextView) ((View) price.getParent()).findViewById(R.id.title)).getText().toString());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void anOrderSheetsCancelAnsweredAfterTheUserLeftTheAppClosesTheSheet() {
        Host host = OrderTest.openTicket(logIn("alice", "alice-pass-1"));
        host.type("quantity_edit", "10").type("price_field", "150").tap("Place order").waitFor("Submitted");
        host.waitForNoDialog().back().waitMillis(1000).tap("AAPL").waitFor("150.0");
        host.tap("150.0").waitMillis(1000);
        FragmentActivity details = (FragmentActivity) host.foreground();
        ContractDetailsOrderBottomSheet sheet = (ContractDetailsOrderBottomSheet) orderSheet(details.getSupportFragmentManager());
        assertNotNull("the order's sheet", sheet);
        // the cancel that the Yes of the sheet's cancel hint sends (this build's sheet layout has no buttons); the
        // user leaves the app before the server's answer comes in (held meanwhile, as on a slow network)
        ControlRegistry.getInstance().setDispatcherFlag(true);
        sheet.refreshAllocation();
        host.home().waitMillis(1000);
        ControlRegistry.getInstance().setDispatcherFlag(false);
        host.waitMillis(2000);
        assertNull("the answer closed the sheet", orderSheet(details.getSupportFragmentManager()));
        host.reopen().waitMillis(1000);
        assertEquals(details, host.foreground());
    }

    private static Fragment orderSheet(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            Fragment sheet = f instanceof ContractDetailsOrderBottomSheet ? f : orderSheet(f.getChildFragmentManager());
            if (sheet != null) {
                return sheet;
            }
        }
        return null;
    }

    @Test
    public void theOverviewsBookSectionShowsTheContractsDepthRows() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitFor("book_price");
        assertEquals(ContractDetailsActivity4.class, host.foreground().getClass());
        assertEquals(2 * DepthHandler.LEVELS, ((ViewGroup) host.find("book_rows")).getChildCount());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void thePageMenuOffersToClosePositionOnlyForAHeldStock() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        String close = ResourceStrings.getString(R.string.CLOSE_BUTTON) + " ";
        host.tap("AAPL").waitMillis(3000).tap("page_menu_button").waitFor("Sections");
        assertFalse(host.describe().toString(), host.describe().stream().anyMatch(line -> line.contains("] " + close)));

        host.back().waitMillis(500).back().waitMillis(1000);
        OrderTest.openTicket(host).type("quantity_edit", "10").type("price_field", "250").tap("Place order").waitFor("Filled");
        host.waitForNoDialog().back().waitMillis(1000).tap("AAPL").waitMillis(3000).tap("page_menu_button").waitFor("Sections");
        assertTrue(host.describe().toString(), host.describe().stream().anyMatch(line -> line.contains("] " + close)));
    }

    /** The page menu's way back to the legacy details, whose first opening shows its first-time dialog. */
    private Host openLegacyDetails() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        return openLegacyDetails(host.tap("AAPL").waitMillis(3000));
    }

    private static Host openLegacyDetails(Host host) {
        host.tap("page_menu_button").waitMillis(500);
        host.tap(ResourceStrings.getString(R.string.CD_CONTACT_LEGACY_SUPPORT)).waitMillis(3000);
        assertEquals(ContractDetailsActivity2.class, host.foreground().getClass());
        assertNotNull("the first open's notice", host.find(ResourceStrings.getString(R.string.ADVANCED_QUOTE_TRY_NEW_MODE)));
        return host.tap("button1").waitMillis(500);
    }

    private static int indexOf(Host host, String tab) {
        java.util.List<String> lines = host.describe();
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).endsWith("] " + tab)) {
                return i;
            }
        }
        return -1;
    }

    private static Fragment byTag(FragmentManager manager, String tag) {
        for (Fragment f : manager.getFragments()) {
            Fragment found = tag.equals(f.getTag()) ? f : byTag(f.getChildFragmentManager(), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The price panel's last, bid and ask. */
    private static String pricePanel(Host host) {
        return ((TextView) host.find("x7f0b0d9e")).getText() + " " + ((TextView) host.find("x7f0b02a0")).getText() + " " + ((TextView) host.find("x7f0b0215")).getText();
    }

    /** A shown price of AAPL: the stand-in moves it a few percent around 190.00. */
    private static boolean isStandInPrice(String line) {
        String text = line.substring(line.indexOf(']') + 1).trim();
        return text.matches("\\d+\\.\\d\\d") && Math.abs(Double.parseDouble(text) - 190) < 20;
    }
}
