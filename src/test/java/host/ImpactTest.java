package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.attrs.AppHostImpl;
import app.format.QuoteFormatter;
import app.navigation.ServiceLocator;
import app.navmenu.BottomNavMenuController;
import atws.activity.base.BaseActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.activity.combo.webapp.WebAppComboFragment;
import atws.activity.optionwizard.TwsOptionWizardWebAppActivity;
import atws.activity.selectcontract.ContractSelectActivity;
import atws.activity.config.SettingsActivity;
import atws.activity.transfers.TransfersPageActivity;
import atws.activity.exercise.OptionExerciseFragment;
import atws.app.R;
import atws.impact.contractdetails3.ContractDetailsActivity3;
import atws.impact.converter.ImpactCloseCurrenciesActivity;
import atws.impact.converter.ImpactCurrencyConverterActivity;
import atws.impact.explore.ExploreContainerFragment;
import atws.impact.fyi.ImpactNotificationActivity;
import atws.impact.friendreferral.ImpactFriendReferralActivity;
import atws.impact.lens.imp.ImpactImpLensWebAppActivity;
import atws.impact.login.HsbcLoginActivity;
import atws.impact.login.ImpactLoginActivity;
import atws.impact.login.ImpactLoginHelpActivity;
import atws.impact.options.ImpactOptionExpirationActivity;
import atws.impact.options.exercise.ImpactOptionExerciseActivity;
import atws.impact.orders.ImpactOrderEditActivity;
import atws.impact.orders.orderstatus.ImpactOrderStatusDescriptionActivity;
import atws.impact.orders.posttrade.ImpactPostTradeExperienceActivity;
import atws.impact.search.ImpactQueryContractActivity;
import atws.impact.search.scanner.ScannerInstrumentsActivity;
import atws.impact.transactionhistory.ImpactTradeDetailsActivity;
import atws.impact.transactionhistory.ImpactTransactionHistoryActivity;
import atws.shared.app.TrustedCertificateStore;
import atws.shared.persistent.PersistentSettings;
import contractdetails.ContractDetailsData;
import resources.ResourceStrings;
import standin.OrderDesk;
import standin.WatchlistStorageHandler;
import utils.DateUtils2;

/**
 * The impact flavour, selected as the program selects it (its build simulation setting, read when
 * the app type is set up at the start): its login screen turns SSL on, so the stand-in runs with
 * its certificate, which the user accepts; the login opens the main screen with the flavour's
 * bottom bar over the watchlist's live quotes, whose Portfolio tab opens the positions and whose Watchlist tab shows the quotes again, the tab of the page shown selected. A wrong password shows the server's reason on the
 * form's error line. A watchlist row opens the flavour's contract details, whose market data section shows the
 * stand-in's live last price, and, for a user who holds the contract and has a working order in it (the stand-in's
 * orders of its data), the position and the orders sections show them. The Explore tab loads the explore route signed on for the session's account; the Trade
 * tab's settings button opens the settings, whose Display and Advanced screens are the impact ones. The
 * main screen's search opens the flavour's search, whose type-ahead lists the stand-in's matches (none for an unknown
 * symbol); the match picked opens its selection screen, whose + adds it to the watchlist and whose pick opens contract details 3;
 * the search's Recents page then lists it, and its row opens contract details 3 again.
 * A position row of the portfolio (hal's AAPL, its name and exchange shown) opens its contract details 3.
 * A cash row of the portfolio (its currency and the currency's name shown) opens its options sheet, whose close currencies lists hal's balances and closes one at
 * the stand-in.
 * The Trade tab's options wizard searches with the flavour's search, whose contract opens the wizard's page on it.
 * The search's stocks scanner page offers the stand-in's filters; the chosen ones open the instruments of the stand-in's scan.
 * The partner build (its own setting) shows its own login, whose region card (its selector on) picks the region, whose
 * button opens the help screen that leads to the partner's app, and whose password's Enter key logs in with the form (a wrong password: the server's reason).
 * An option held shows on the portfolio's Options page; its actions' Send instructions opens its contract details 3, whose
 * exercise section (the stand-in marks a long option exercisable) opens the flavour's exercise page with its parameters.
 * A cash row's Convert opens the flavour's converter, whose conversion of an amount is an order of the pair at the stand-in.
 * In the partner build, the transfers page's Deposit funds shows the partner's deposit dialog to a user without the inbound right.
 * The order-submitted snackbar's Orders action opens the flavour's history, whose Trades page lists the trades (a row opening
 * the trade's details) and whose Orders page lists the orders, the working one's row opening the ticket on it.
 * The flavour is the process's: classes read it once, as they load (PartitionedPortfolioActivity's layouts), so these
 * tests load their classes apart from the regular flavour's tests (a sandbox of their own: its own instrumented packages).
 */
@Config(instrumentedPackages = "atws.impact")
public class ImpactTest extends StandInTest {

    @Override
    protected boolean ssl() {
        return true;
    }

    @After
    public void regularFlavour() {
        PersistentSettings.instance.setImpactBuildSimulation(false);
        PersistentSettings.instance.setPartnerBuildSimulation(false);
        PersistentSettings.instance.setHsbcShowRegionSelector(false);
        PersistentSettings.instance.setPartnerRegion(null);
        AppHostImpl.initAppType();
        TrustedCertificateStore.removeHost("127.0.0.1");
    }

    private Host loginScreen() {
        PersistentSettings.instance.setImpactBuildSimulation(true);
        AppHostImpl.initAppType();
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitFor("username_edit");
        assertEquals(ImpactLoginActivity.class, host.foreground().getClass());
        return host;
    }

    private Host logIn() {
        return logInAs("alice", "alice-pass-1");
    }

    private Host logInAs(String user, String password) {
        Host host = loginScreen();
        host.type("username_edit", user).type("password_edit", password).tap("loginButton").waitFor("Accept");
        return host.tap("Accept").waitFor("AAPL");
    }

    @Test
    public void logsInToTheImpactHome() {
        Host host = logIn();
        RootContainerActivity main = (RootContainerActivity) host.foreground();
        assertTrue(main.getNavMenu() instanceof BottomNavMenuController);
        assertNotNull(host.find("Explore"));
        assertNotNull(host.find("AAPL"));
        // the bar shows the page shown selected
        assertEquals(Collections.singletonList("Watchlist"), NavigationTest.selectedBarItems(host));
        host.tap("Portfolio").waitFor("Positions");
        assertNotNull(host.find("Positions"));
        assertEquals(Collections.singletonList("Portfolio"), NavigationTest.selectedBarItems(host));
        host.tap("Watchlist").waitFor("AAPL");
        assertNotNull(host.find("AAPL"));
    }

    @Test
    public void aWrongPasswordShowsTheServersReason() {
        Host host = loginScreen();
        host.type("username_edit", "alice").type("password_edit", "wrong").tap("loginButton").waitFor("Accept");
        host.tap("Accept").waitFor("username_edit");
        // the screen ignores a second login within a second (real time) of the first
        host.waitMillis(6000);
        host.type("username_edit", "alice").type("password_edit", "wrong").tap("loginButton").waitFor("errorMsg");
        assertEquals(ImpactLoginActivity.class, host.foreground().getClass());
        assertEquals("invalid username or password", ((TextView) host.find("errorMsg")).getText().toString());
    }

    @Test
    public void thePartnerBuildsLoginShowsItsPagesAndLogsInWithThePasswordsEnterKey() {
        PersistentSettings.instance.setPartnerBuildSimulation(true);
        PersistentSettings.instance.setHsbcShowRegionSelector(true);
        PersistentSettings.instance.setPartnerRegion("AE");
        PersistentSettings.instance.setPaidWasLogged(false);
        AppHostImpl.initAppType();
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitFor("username_edit");
        assertEquals(HsbcLoginActivity.class, host.foreground().getClass());
        assertNotNull(host.find("Markets"));
        // the region card opens the regions (the device's country) to pick from
        String country = Locale.getDefault().getCountry();
        assertEquals(new Locale("", "AE").getDisplayCountry(), ((TextView) host.find("selected_region")).getText().toString());
        host.tap("selected_card").tap(new Locale("", country).getDisplayCountry());
        assertEquals(country, PersistentSettings.instance.getPartnerRegion());
        assertEquals(new Locale("", country).getDisplayCountry(), ((TextView) host.find("selected_region")).getText().toString());
        // its login button hands over to the partner's app: before a first login, through the help screen
        host.tap("loginButton").waitUntil(() -> host.foreground() instanceof ImpactLoginHelpActivity).waitFor("impact_login_help_title_id");
        host.back().waitFor("username_edit");
        // the password's Enter key logs in with the form (the screen ignores a login within a second of the last)
        BooleanSupplier ready = () -> !((HsbcLoginActivity) host.foreground()).isLoginTooFrequent();
        host.type("username_edit", "hal").type("password_edit", "wrong");
        ((TextView) host.find("password_edit")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor("Accept").tap("Accept").waitFor("username_edit").waitUntil(ready);
        host.type("username_edit", "hal").type("password_edit", "wrong");
        ((TextView) host.find("password_edit")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor("errorMsg");
        assertEquals("invalid username or password", ((TextView) host.find("errorMsg")).getText().toString());
        host.waitUntil(ready).type("username_edit", "hal").type("password_edit", "hal-pass-8");
        ((TextView) host.find("password_edit")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor("AAPL");
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    public void theExploreTabLoadsItsPageSignedOnForTheSessionsAccount() {
        Host host = logIn();
        host.tap("Explore").waitFor("webViewContent");
        assertTrue(((RootContainerActivity) host.foreground()).getMainFragment() instanceof ExploreContainerFragment);
        WebView page = (WebView) host.find("webViewContent");
        host.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.restBaseUrl() + "/webapps/explore?") && url.contains("acctId=U1000001"));
        assertTrue(url, url.matches(".*&ssoToken=[0-9a-f]{64}$"));
    }

    @Test
    public void theTradeTabsSettingsOpenTheImpactDisplayAndAdvancedSettings() {
        Host host = logIn();
        host.tap("Trade").tap("x7f0b0f1d").waitFor("Display");
        assertEquals(SettingsActivity.class, host.foreground().getClass());
        host.tap("Display").waitFor("display_theme_dark_button");
        host.back().tap("Advanced").waitFor("f_setting_usercode_value");
        assertEquals("alice", ((TextView) host.find("f_setting_usercode_value")).getText().toString());
    }

    @Test
    public void aWatchlistRowOpensTheImpactContractDetailsWithTheLiveMarketData() {
        Host host = logIn();
        host.tap("AAPL").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        assertEquals(ContractDetailsActivity3.class, host.foreground().getClass());
        host.waitUntil(() -> host.describe().stream().anyMatch(ImpactTest::isLastPrice));
        assertTrue("the stand-in's last price: " + host.describe(), host.describe().stream().anyMatch(ImpactTest::isLastPrice));
    }

    @Test
    public void theContractDetailsOrdersSectionShowsAWorkingOrder() throws Exception {
        server.desk.load(OrderDesk.defaultDataFile(), System.currentTimeMillis());
        Host host = logInAs("hal", "hal-pass-8");
        host.tap("AAPL").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        host.waitFor("Buy 5 LMT");
        View row = (View) host.find("Buy 5 LMT").getParent().getParent();
        assertEquals("the stand-in's working limit order", "Submitted", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void theContractDetailsPositionSectionShowsTheHeldPositionAndMarketValueFollowingTheQuotesAndABuyThere() throws Exception {
        server.desk.load(OrderDesk.defaultDataFile(), System.currentTimeMillis());
        Host host = logInAs("hal", "hal-pass-8");
        host.tap("AAPL").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        host.waitFor("title_value").waitUntil(() -> text(host, "title_value").endsWith(" USD"));
        assertEquals("10 USD", text(host, "title_value").replaceAll("[^0-9A-Z ]", ""));
        // the section's last follows the quotes; its market value is the quantity at the last
        String last = text(host, "last_r_value_text");
        host.waitUntil(() -> !last.equals(text(host, "last_r_value_text")));
        assertEquals(10 * amount(host, "last_r_value_text"), amount(host, "details_cell"), 0.001);
        // a buy from the details shows in the section, which stayed open
        host.tap("buy").waitUntil(() -> host.foreground() instanceof ImpactOrderEditActivity).waitFor("x7f0b0082");
        host.type("x7f0b0082", "5").action("x7f0b0082").type("x7f0b006c", "250").action("x7f0b006c");
        host.tap("impact_order_transmit_button").waitFor("preview_sheet_submit").tap("preview_sheet_submit");
        host.waitUntil(() -> host.foreground() instanceof ImpactPostTradeExperienceActivity).back();
        host.waitUntil(() -> host.find("title_value") != null && text(host, "title_value").startsWith("15"));
        assertEquals("15 USD", text(host, "title_value").replaceAll("[^0-9A-Z ]", ""));
    }

    private static double amount(Host host, String id) {
        return Double.parseDouble(text(host, id).replaceAll("[^0-9.]", ""));
    }

    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void theWatchlistsSearchListsTheStandInsMatchesAndAPickOpensItsSelection() {
        Host host = logIn();
        // the main screen's toolbar search
        host.tap("Search").waitUntil(() -> host.foreground() instanceof ImpactQueryContractActivity).waitFor("no_results_text");
        assertEquals("No recent searches", ((TextView) host.find("no_results_text")).getText().toString());
        host.type("search_edit_text", "QQXZ").waitFor("instruments_header_label");
        assertTrue(host.describe().toString(), host.describe().stream().noneMatch(line -> line.contains("[instruments_row_symbol]")));
        host.type("search_edit_text", "EUR").waitFor("instruments_row_symbol");
        assertTrue(host.describe().toString(), host.describe().contains("  [instruments_row_symbol] EUR.USD - EUR.USD"));
        host.tap("instruments_row_symbol").waitUntil(() -> host.foreground() instanceof ContractSelectActivity);
        assertEquals(ContractSelectActivity.class, host.foreground().getClass());
        // the selection's + adds the contract to the default watchlist (stored at the stand-in); its pick opens contract details 3
        host.tap("+").waitUntil(() -> "Added to Default".equals(ShadowToast.getTextOfLatestToast()));
        String stored = ((WatchlistStorageHandler) server.handler(WatchlistStorageHandler.TYPE)).pagesByUser.get("alice").get("D1").toString();
        assertTrue(stored, stored.contains("\"conidEx\":\"12087792\""));
        host.tap("EUR.USD @IDEALPRO").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        assertEquals(ContractDetailsActivity3.class, host.foreground().getClass());
        // the search again: its Recents page lists the pick, whose row opens contract details 3 on it
        Activity details = host.foreground();
        ((BaseActivity) details).launchSearchScreen();
        host.waitUntil(() -> host.foreground() instanceof ImpactQueryContractActivity).waitFor("EUR.USD");
        host.tap("EUR.USD").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3 && host.foreground() != details);
        assertEquals(12087792, ContractDetailsData.fromIntent(host.foreground().getIntent()).getConidExchange().getConid());
    }

    @Test
    public void theWatchlistsAddSearchListsTheStandInsMatches() {
        Host host = logIn();
        host.tap("btn_add").waitUntil(() -> host.foreground() instanceof ImpactQueryContractActivity);
        host.type("search_edit_text", "NVDA").waitFor("instruments_row_symbol");
        assertTrue(host.describe().toString(), host.describe().contains("  [instruments_row_symbol] NVDA - NVIDIA CORP"));
    }

    @Test
    public void aScannerPageOfTheSearchListsTheStandInsScanOfItsFiltersChosen() {
        Host host = logIn();
        host.tap("Search").waitUntil(() -> host.foreground() instanceof ImpactQueryContractActivity).waitFor("Stocks scanner title");
        // the stocks page's filters are the stand-in's (its scans and its stocks' exchanges); NASDAQ keeps AAPL, not NYSE's IBM
        host.tap("Stocks scanner title").waitFor("NASDAQ").tap("NASDAQ").tap("Stocks scanner action");
        host.waitUntil(() -> host.foreground() instanceof ScannerInstrumentsActivity).waitFor("AAPL APPLE INC");
        assertTrue(host.describe().toString(), host.describe().stream().noneMatch(line -> line.contains("IBM")));
    }

    private static boolean isLastPrice(String line) {
        String text = line.substring(line.indexOf(']') + 1).trim();
        return line.contains("[last_text]") && text.matches("\\d+\\.\\d\\d") && Math.abs(Double.parseDouble(text) - 190) < 20;
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aCashRowOfThePortfolioOpensCloseCurrenciesWhichClosesABalanceAtTheServer() {
        Host host = logInAs("hal", "hal-pass-8");
        // the positions page's cash rows: EUR, GBP, then the base USD, each with its currency's name
        host.tap("Portfolio").waitFor("EUR");
        assertTrue(host.describe().toString(), host.describe().contains("  [subSymbolText] British Pound"));
        host.tap("EUR").waitFor("close_multiple_currencies");
        assertEquals("EUR", ((TextView) host.find("currency_code_label")).getText().toString());
        host.tap("close_multiple_currencies").waitFor("close_currency_item");
        assertEquals(ImpactCloseCurrenciesActivity.class, host.foreground().getClass());
        String list = host.describe().toString();
        assertTrue(list, list.matches(".*EUR\\s+2,500\\.00.*") && list.matches(".*GBP\\s+1,200\\.00.*"));
        host.tap("close_currency_item").tap("tb_bottom_pos_button").waitFor("ok");
        host.tap("ok").waitFor("commission_value");
        host.tap("reloadButton").waitUntil(() -> !server.desk.trades("U8000001").isEmpty());
        OrderDesk.Trade close = server.desk.trades("U8000001").get(0);
        assertEquals("EUR.USD", close.order.contract.symbol);
        assertTrue(host.describe().toString(), !close.order.isBuy() && Math.abs(close.quantity - 2500) < 0.005);
        // the sheet's answer comes back to the screen (its snackbar) before the screen ends
        host.waitUntil(() -> host.describe().toString().contains("Close currency order submitted"));
        // and the list asks for the balances again: the closed EUR is gone, GBP stays
        host.waitUntil(() -> !host.describe().toString().contains("EUR  2,500.00"));
        assertTrue(host.describe().toString(), host.describe().toString().contains("GBP  1,200.00"));
    }

    @Test
    public void aPositionRowOfThePortfolioShowsItsNameAndOpensItsContractDetails() throws Exception {
        server.desk.load(OrderDesk.defaultDataFile(), System.currentTimeMillis());
        Host host = logInAs("hal", "hal-pass-8");
        // the stock's row: its name (the stand-in's description) and exchange; a tap opens contract details 3 on it
        host.tap("Portfolio").waitFor("APPLE INC NASDAQ");
        host.tap("APPLE INC NASDAQ").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        assertEquals(265598, ContractDetailsData.fromIntent(host.foreground().getIntent()).getConidExchange().getConid());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theTradeTabsOptionsWizardOpensTheWizardPageOfTheStockSearchedFor() {
        Host host = pickAaplWith("Options wizard");
        host.waitUntil(() -> host.foreground() instanceof TwsOptionWizardWebAppActivity);
        assertEquals("265598", host.foreground().getIntent().getStringExtra("atws.activity.conidExchange").split("@")[0]);
        WebView page = (WebView) host.waitFor("webViewContent").find("webViewContent");
        host.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://webapps.example/optwizard/") && url.contains("acctId=U1000001"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theTradeTabsOptionChainOpensTheChainOfTheStockSearchedFor() {
        // the pick's record is asked its listing exchange first; the answer opens the chain
        Host host = pickAaplWith("Option chain");
        host.waitUntil(() -> host.foreground() instanceof WebAppComboActivity);
        assertEquals("265598@NASDAQ", WebAppComboFragment.getStartParams(host.foreground().getIntent().getExtras()).underlying().getConidExString());
    }

    /** The contract page's working order opens the flavour's ticket (the page factory's order screen) on its contract. */
    @Test
    public void theContractDetailsWorkingOrderOpensTheImpactTicket() throws Exception {
        Host host = halsWorkingOrderTicket();
        host.waitUntil(() -> host.foreground().findViewById(R.id.activity_contract_title_tv) != null);
        TextView title = host.foreground().findViewById(R.id.activity_contract_title_tv);
        assertNotNull("the ticket's fragment in the navigation host", title);
        assertTrue(title.getText().toString(), title.getText().toString().contains("APPLE INC"));
        // the rules come: their progress ends and the form (its quantity field) shows
        assertNull("the rules' progress", host.waitUntil(() -> host.topDialog() == null).topDialog());
        assertNotNull("the quantity field", host.waitFor("x7f0b0082").find("x7f0b0082"));
        // the order's status came (its query's answer): the form shows the working order, Buy 5 LMT 100
        host.waitUntil(() -> ((TextView) host.find("x7f0b0082")).getText().toString().equals("5"));
        assertEquals("5", ((TextView) host.find("x7f0b0082")).getText().toString());
        assertTrue(((TextView) host.find("x7f0b006c")).getText().toString(), ((TextView) host.find("x7f0b006c")).getText().toString().startsWith("$100"));
    }

    /** The contract page's trade panel: Buy opens the flavour's ticket on the contract, its side Buy. */
    @Test
    public void theContractDetailsBuyOpensTheImpactTicketToBuy() {
        Host host = logInAs("hal", "hal-pass-8");
        host.tap("AAPL").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        host.waitFor("buy").tap("buy").waitUntil(() -> host.foreground() instanceof ImpactOrderEditActivity);
        assertEquals('B', host.foreground().getIntent().getCharExtra("atws.act.contractdetails.orderSide", '0'));
        host.waitUntil(() -> host.foreground().findViewById(R.id.activity_contract_title_tv) != null);
        assertNotNull("the ticket's fragment in the navigation host", host.foreground().findViewById(R.id.activity_contract_title_tv));
        // the rules came: the form holds their new order (its quantity and limit price)
        host.waitUntil(() -> host.find("x7f0b0082") != null && ((TextView) host.find("x7f0b0082")).length() > 0);
        assertTrue("the quantity", ((TextView) host.find("x7f0b0082")).length() > 0);
        assertTrue("the limit price", ((TextView) host.find("x7f0b006c")).getText().toString().startsWith("$"));
    }

    /**
     * The ticket opened from Buy: a limit price typed (Enter) is taken; Transmit opens the preview, whose submit places the order (hal's account) at the stand-in;
     * the ticket then gives way to the flavour's status page, which shows the order's status.
     */
    @Test
    public void theImpactTicketsTransmitPreviewsAndSubmitsTheOrder() {
        Host host = halsBuyTicket();
        // a limit price typed (Enter) is the order's
        host.type("x7f0b006c", "123.45");
        host.find("x7f0b006c").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.find("x7f0b006c").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        host.tap("impact_order_transmit_button").waitFor("preview_sheet_submit");
        assertTrue(text(host, "preview_sheet_description"), text(host, "preview_sheet_description").startsWith("Buy 100 Limit 123.45"));
        host.tap("preview_sheet_submit").waitUntil(() -> !server.desk.working("U8000001").isEmpty());
        assertEquals("AAPL", server.desk.working("U8000001").get(0).contract.symbol);
        assertEquals(123.45, server.desk.working("U8000001").get(0).limitPrice, 1e-9);
        host.waitUntil(() -> host.foreground() instanceof ImpactPostTradeExperienceActivity).waitFor("order_description");
        host.waitUntil(() -> text(host, "order_description").length() > 0);
        assertEquals("APPLE INC", text(host, "order_description"));
        assertTrue(text(host, "description"), text(host, "description").matches("Order status reads (Submitted|Filled)"));
    }

    /**
     * The ticket's checks: an empty quantity, taken with the keyboard's action key, is no quantity, and Transmit refuses it
     * with the form's message; so it refuses an empty limit price (the price field's check); nothing is placed.
     */
    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void anEmptyQuantityOrLimitPriceIsRefusedWithTheFormsMessage() {
        Host host = halsBuyTicket();
        host.type("x7f0b0082", "").action("x7f0b0082").tap("impact_order_transmit_button").waitFor("button1");
        assertEquals(ResourceStrings.getString(R.string.INVALID_VALUE), text(host, "message"));
        // a second tap on Transmit within half a second counts as the first's
        host.tap("button1").type("x7f0b0082", "100").action("x7f0b0082").type("x7f0b006c", "").action("x7f0b006c").waitMillis(500);
        host.tap("impact_order_transmit_button").waitFor("button1");
        assertEquals(ResourceStrings.getString(R.string.invalid_field_format), text(host, "message"));
        assertNull(host.find("preview_sheet_submit"));
        assertTrue(server.desk.working("U8000001").isEmpty());
    }

    /** hal's AAPL row, Buy: the flavour's ticket, its quantity shown. */
    private Host halsBuyTicket() {
        Host host = logInAs("hal", "hal-pass-8");
        host.tap("AAPL").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        host.waitFor("buy").tap("buy").waitUntil(() -> host.foreground() instanceof ImpactOrderEditActivity);
        return host.waitUntil(() -> host.find("x7f0b0082") != null && ((TextView) host.find("x7f0b0082")).length() > 0);
    }

    /** The order-submitted snackbar's Orders action opens the flavour's history in its own screen: its tabs, hal's trade; the working order's ticket modifies it and opens its status page. */
    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theOrdersActionOpensTheImpactHistoryWithItsTabs() throws Exception {
        Host host = history("hal", "hal-pass-8");
        assertNotNull(host.find("Orders"));
        host.tap("Trades").waitFor("APPLE INC");
        assertTrue(host.describe().toString(), host.describe().contains("  [x7f0b0099] AAPL"));
        // the Orders page lists hal's orders, each its type, size and limit; the working one's row opens the ticket on it
        host.tap("Orders").waitFor("LMT 5 @ 100.0").tap("LMT 5 @ 100.0").waitUntil(() -> host.foreground() instanceof ImpactOrderEditActivity);
        host.waitUntil(() -> host.foreground().findViewById(R.id.activity_contract_title_tv) != null);
        assertTrue(((TextView) host.foreground().findViewById(R.id.activity_contract_title_tv)).getText().toString().contains("APPLE INC"));
        // the ticket's Transmit and the preview's submit (the order's side, Buy) modify the same order at the stand-in, placing none
        OrderDesk.Order order = server.desk.working("U8000001").stream().filter(o -> "LMT".equals(o.orderType)).findFirst().get();
        long placedAt = order.time;
        int orders = server.desk.orders.size();
        host.waitUntil(() -> ((TextView) host.find("x7f0b0082")).getText().toString().equals("5"));
        host.tap("impact_order_transmit_button").waitFor("preview_sheet_submit");
        assertTrue(text(host, "preview_sheet_description"), text(host, "preview_sheet_description").startsWith("Buy 5 Limit"));
        host.tap("preview_sheet_submit").waitUntil(() -> order.time != placedAt);
        assertTrue("modified", order.time != placedAt);
        assertEquals(orders, server.desk.orders.size());
        // the ticket then gives way to the status page of the order
        host.waitUntil(() -> host.foreground() instanceof ImpactPostTradeExperienceActivity).waitFor("order_description");
        host.waitUntil(() -> text(host, "order_description").length() > 0);
        assertEquals("APPLE INC", text(host, "order_description"));
    }

    /**
     * A trade row of the history's Trades page opens the flavour's trade details, under the contract's preview panel: the
     * trade's values each in its row, in the screen's order (account, quantity, price, execution id, time).
     */
    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aTradeRowOpensTheImpactTradeDetails() throws Exception {
        Host host = history("hal", "hal-pass-8");
        List<String> rows = tradeDetailRows(host, "APPLE INC");
        OrderDesk.Trade trade = server.desk.trades("U8000001").get(0);
        assertTrue(host.describe().toString(), host.describe().contains("  [previewSymbol] AAPL"));
        assertEquals(rows.toString(), 5, rows.size());
        assertEquals("U8000001", rows.get(0));
        // the quantity, shown in the trade's currency as the row shows its value
        assertEquals("$10", rows.get(1));
        assertEquals(trade.price, Double.parseDouble(rows.get(2)), 1e-9);
        assertEquals(trade.execId, rows.get(3));
        assertTrue(rows.get(4), rows.get(4).matches("\\d\\d:\\d\\d"));
    }

    /**
     * A user with modern trades (kim, on hal's account) gets the unlimited Trades page, which lists the account's trades, an
     * order's fills summed a row; a row opens the trade details, the trade's values each in its row as a trade's are.
     */
    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theUnlimitedTradesPageListsTheTradesWhoseRowOpensTheImpactTradeDetails() throws Exception {
        List<String> rows = tradeDetailRows(history("kim", "kim-pass-11"), "AAPL");
        OrderDesk.Trade trade = server.desk.trades("U8000001").get(0);
        assertEquals(Arrays.asList("U8000001", "$10", QuoteFormatter.formatPrice(trade.price), trade.execId, DateUtils2.DATE_TIME_FORMAT.format(new Date(trade.time))), rows);
    }

    /**
     * A user of hal's account (the stand-in's orders of its data) closes its EUR balance; the order-submitted snackbar's Orders
     * action opens the flavour's history.
     */
    private Host history(String user, String password) throws Exception {
        server.desk.load(OrderDesk.defaultDataFile(), System.currentTimeMillis());
        Host host = logInAs(user, password);
        host.tap("Portfolio").waitFor("EUR").tap("EUR").waitFor("close_multiple_currencies").tap("close_multiple_currencies").waitFor("close_currency_item");
        host.tap("close_currency_item").tap("tb_bottom_pos_button").waitFor("ok").tap("ok").waitFor("reloadButton").tap("reloadButton");
        host.waitFor("snackbar_action").tap("snackbar_action");
        return host.waitUntil(() -> host.foreground() instanceof ImpactTransactionHistoryActivity).waitFor("Recurring");
    }

    /** The history's Trades page, whose row of that text opens the flavour's trade details: their rows' values, once they show the first trade's execution id. */
    private List<String> tradeDetailRows(Host host, String row) {
        host.tap("Trades").waitFor(row).tap(row).waitUntil(() -> host.foreground() instanceof ImpactTradeDetailsActivity);
        host.waitFor(server.desk.trades("U8000001").get(0).execId);
        return host.describe().stream().filter(line -> line.startsWith("  [x7f0b12d5] ")).map(line -> line.substring(14)).collect(Collectors.toList());
    }

    /** The Trade tab's tool searches with the flavour's search, where AAPL is picked. */
    private Host pickAaplWith(String tool) {
        Host host = logIn();
        host.tap("Trade").waitFor(tool).tap(tool).waitUntil(() -> host.foreground() instanceof ImpactQueryContractActivity);
        host.settle().type("search_edit_text", "AAPL").waitFor("instruments_row_symbol");
        return host.tap("instruments_row_symbol").waitFor("AAPL @NASDAQ").tap("AAPL @NASDAQ");
    }

    @Test
    public void anOptionHeldShowsOnThePortfoliosOptionsPage() throws Exception {
        holdTwoAaplCalls();
        Host host = logIn();
        // the portfolio's tabs follow its positions' summary: the Options tab shows when the portfolio opens again
        host.tap("Portfolio").waitFor("US Dollar");
        if (host.find("Options") == null) {
            host.tap("Watchlist").waitFor("AAPL").tap("Portfolio").waitFor("Options");
        }
        host.tap("Options").waitFor("days");
        View row = (View) host.find("days").getParent();
        assertEquals("AAPL", ((TextView) row.findViewById(R.id.valueText)).getText().toString());

        // the row's actions: Send instructions opens contract details 3, whose exercise section opens the flavour's exercise page
        host.tap("days").waitMillis(2000).tap("Send instructions").waitFor("Exercise lapse").tap("Exercise lapse").waitMillis(4000);
        ImpactOptionExerciseActivity exercise = (ImpactOptionExerciseActivity) host.foreground();
        String url = shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://webapps.example/exercise/") && url.contains("acctId=U1000001"));
        assertEquals("2", ((OptionExerciseFragment) exercise.getMainFragment()).getSubscription().webAppData.getExtraParams().get("quantity"));
    }

    /** A cash row's Convert opens the impact converter on its currency; an amount converted is an order of the pair at the stand-in. */
    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aCashRowsConvertOpensTheConverterWhichConvertsAnAmountAtTheServer() {
        Host host = logInAs("hal", "hal-pass-8");
        host.tap("Portfolio").waitFor("EUR");
        host.tap("EUR").waitFor("convert_to").waitUntil(() -> host.find("convert_to").isEnabled());
        host.tap("convert_to").waitUntil(() -> host.foreground() instanceof ImpactCurrencyConverterActivity);
        // the to-step offers the account's currencies: USD opens the convert step with EUR's balance
        host.tap("USD").waitFor("convert_button");
        assertEquals("EUR", text(host, "currency_from"));
        assertEquals("2,500.00", text(host, "available_amount"));
        // an amount of zero is refused with the error line, which a valid amount clears
        host.type("amount", "0").tap("convert_button");
        assertEquals(ResourceStrings.getString(R.string.converter_error), ((EditText) host.find("amount")).getError().toString());
        host.type("amount", "1000").tap("convert_button").waitFor("submit_button");
        assertNull(((EditText) host.find("amount")).getError());
        assertEquals("1,000.00 EUR \u2192 USD", text(host, "summary"));
        host.tap("submit_button").waitFor("done_button");
        OrderDesk.Trade conversion = server.desk.trades("U8000001").get(0);
        assertEquals("EUR.USD", conversion.order.contract.symbol);
        assertTrue(!conversion.order.isBuy() && Math.abs(conversion.quantity - 1000) < 0.005);
        assertEquals("Currency conversion success\nEUR \u2192 USD", text(host, "summary"));
    }

    /** The home header's notifications button opens the flavour's list of the stand-in's notifications. */
    @Test
    public void theNotificationsOpenTheImpactListOfTheServersNotifications() {
        Host host = logIn().tap("notification_button");
        host.waitUntil(() -> host.foreground() instanceof ImpactNotificationActivity).waitFor("Margin notice");
        assertNotNull(host.find("Dividend paid"));
    }

    /** The option expirations, started as the launchpad's counter tile starts the services' list (nothing hosts the tile): the option held. */
    @Test
    public void theOptionExpirationsListTheOptionHeld() throws Exception {
        holdTwoAaplCalls();
        Host host = logIn();
        // the positions come with the portfolio (the tile's Trade tab is beside it)
        host.tap("Portfolio").waitFor("US Dollar");
        host.foreground().startActivity(new Intent(host.foreground(), ServiceLocator.getInstance().getOptionExerciseListActivity()).putExtra("open_in_root", false));
        host.waitUntil(() -> host.foreground() instanceof ImpactOptionExpirationActivity).waitFor("days");
        View row = (View) host.find("days").getParent();
        assertEquals("AAPL", ((TextView) row.findViewById(R.id.valueText)).getText().toString());
    }

    /** The transfers page, started as the menu's transfer button starts it (the flavour has no menu): its Convert currency opens the impact converter. */
    @Test
    public void theTransfersConvertCurrencyOpensTheImpactConverter() {
        Host host = logInAs("hal", "hal-pass-8");
        host.foreground().startActivity(new Intent(host.foreground(), TransfersPageActivity.class).putExtra("no_collapse", "true"));
        host.waitUntil(() -> host.foreground() instanceof TransfersPageActivity).waitFor("Convert currency").tap("Convert currency");
        host.waitUntil(() -> host.foreground() instanceof ImpactCurrencyConverterActivity).waitFor("USD");
        assertEquals(ImpactCurrencyConverterActivity.class, host.foreground().getClass());
    }

    /** The partner build's transfers page, started as the menu's transfer button starts it: for a user without the inbound right (hal), Deposit funds shows the partner's deposit dialog, which its button closes. */
    @Test
    public void thePartnerBuildsDepositFundsShowsItsDepositDialog() {
        Host host = partnerDepositFunds("hal", "hal-pass-8").waitFor("hsbc_deposit_dialog_message");
        host.tap("close").settle();
        assertNull(host.find("hsbc_deposit_dialog_message"));
    }

    /** In the partner build the user logs in and taps Deposit funds on the transfers page (started as the drawer's transfer button starts it). */
    private Host partnerDepositFunds(String user, String password) {
        PersistentSettings.instance.setPartnerBuildSimulation(true);
        AppHostImpl.initAppType();
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitFor("username_edit").type("username_edit", user).type("password_edit", password);
        ((TextView) host.find("password_edit")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        host.waitFor("Accept").tap("Accept").waitFor("AAPL");
        host.foreground().startActivity(new Intent(host.foreground(), TransfersPageActivity.class).putExtra("no_collapse", "true"));
        host.waitUntil(() -> host.foreground() instanceof TransfersPageActivity).waitFor("Deposit funds").tap("Deposit funds");
        return host;
    }

    /** The impact lens (nothing opens it), started by its intent: its page loads signed on for the session's account. */
    @Test
    public void theImpactLensLoadsItsPageSignedOnForTheSessionsAccount() {
        Host host = logIn();
        host.foreground().startActivity(ImpactImpLensWebAppActivity.Companion.createIntent(host.foreground()));
        WebView page = (WebView) host.waitUntil(() -> host.foreground() instanceof ImpactImpLensWebAppActivity).waitFor("webViewContent").find("webViewContent");
        host.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://webapps.example/lens/imp/") && url.contains("acctId=U1000001"));
    }

    /** The friend referral (nothing opens it), started by its intent: its text and copy-link action show, and the link copied is the stand-in's code. */
    @Test
    public void theFriendReferralCopiesTheServersReferralLink() {
        Host host = logInAs("erin", "erin-pass-5");
        host.foreground().startActivity(ImpactFriendReferralActivity.createIntent(host.foreground()));
        host.waitUntil(() -> host.foreground() instanceof ImpactFriendReferralActivity).waitFor("get_started");
        assertEquals(ResourceStrings.getString(2132084390), text(host, "text"));
        host.tap("get_started").waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ResourceStrings.getString(2132083807), ShadowToast.getTextOfLatestToast());
        String link = ((ClipboardManager) host.foreground().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.matches("https://broker\\.example/referral/[0-9A-Z]{8}"));
    }

    /** Hal (the stand-in's orders of its data) opens the ticket on his working AAPL order from its contract page. */
    private Host halsWorkingOrderTicket() throws Exception {
        server.desk.load(OrderDesk.defaultDataFile(), System.currentTimeMillis());
        Host host = logInAs("hal", "hal-pass-8");
        host.tap("AAPL").waitUntil(() -> host.foreground() instanceof ContractDetailsActivity3);
        host.waitFor("Buy 5 LMT").tap("Buy 5 LMT").waitUntil(() -> host.foreground() instanceof ImpactOrderEditActivity);
        return host;
    }

    /** The ticket of hal's working order shows its status row, whose icon opens the status description list. */
    @Test
    public void theTicketsStatusIconOpensTheStatusDescriptionList() throws Exception {
        Host host = halsWorkingOrderTicket();
        host.waitUntil(() -> host.find("status") != null && ((TextView) host.find("status")).length() > 0);
        assertEquals("Submitted", text(host, "status"));
        host.tap("statusIcon").waitUntil(() -> host.foreground() instanceof ImpactOrderStatusDescriptionActivity);
        host.waitFor(ResourceStrings.getString(2132084498));
        assertEquals(9, ((RecyclerView) host.find("list")).getAdapter().getItemCount());
        assertNotNull("a description row", host.find(ResourceStrings.getString(2132084504)));
    }

    /** In the partner build erin (the inbound right and the check deposit) is offered both in the fund sheet; its deposit opens the deposit page. */
    @Test
    public void thePartnerBuildsDepositFundsOffersTheFundSheet() {
        Host host = partnerDepositFunds("erin", "erin-pass-5");
        host.waitFor(ResourceStrings.getString(R.string.FUND_DEPOSIT_OPTION_LORVAVIA_TITLE)).tap(ResourceStrings.getString(R.string.FUND_DEPOSIT_OPTION_DEPOSIT_TITLE)).waitMillis(3000);
        assertEquals("https://portal.example/transfers/deposit", shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl());
    }
}
