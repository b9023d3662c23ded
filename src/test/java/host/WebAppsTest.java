package host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import atws.activity.calendar.CalendarActivity;
import atws.activity.config.SettingsActivity;
import atws.activity.homepage.HomepageActivity;
import atws.activity.ibbot.IBBotActivity;
import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity;
import atws.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity;
import atws.activity.melneno.restapiwebapp.discover.DiscoverActivity;
import atws.activity.melneno.restapiwebapp.disclosures.DisclosuresActivity;
import atws.activity.melneno.restapiwebapp.faq.FAQWebAppActivity;
import atws.activity.melneno.restapiwebapp.forecast.v2.ForecastMarkets2WebAppActivity;
import atws.activity.melneno.restapiwebapp.fundamentals.FundamentalsWebAppActivity;
import atws.activity.melneno.restapiwebapp.invthemes.InvestmentThemesActivity;
import atws.activity.melneno.restapiwebapp.omnivest.OmnivestWebAppActivity;
import atws.activity.melneno.restapiwebapp.optanalysis.OptAnalysisActivity;
import atws.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.app.R;
import atws.chart.FullScreenChartActivity;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.component.AccountChoicerView;
import melneno.BackgroundTaskRunner;
import melneno.WebAppDescriptorsMetaData;
import resources.ResourceStrings;
import standin.MessageHandler;
import standin.SsoHandler;

/**
 * The web app screens, opened from the navigation menu after logging in: each loads its page in its
 * web view (a REST web app with the session's account and the stand-in's sign-on token, a
 * server-driven page where the stand-in names it); a page's posted action reaches the app, and the
 * chart page's request for price history is answered with the stand-in's bars.
 */
public class WebAppsTest extends StandInTest {

    @Test
    public void theLaunchpadsEventCalendarLoadsItsPageSignedOnForTheSessionsAccount() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Trade").waitFor(ResourceStrings.getString(R.string.TOOL_EVENT_CALENDAR));
        host.tap(ResourceStrings.getString(R.string.TOOL_EVENT_CALENDAR)).waitFor("webViewContent");
        assertEquals(CalendarActivity.class, host.foreground().getClass());
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/calendar/index.html?"));
        assertTrue(url, url.contains("acctId=U1000001"));
        assertTrue(url, url.matches(".*&ssoToken=[0-9a-f]{64}$"));
    }

    @Test
    public void aRefusedSignOnShowsItsReasonInPlaceOfThePage() {
        // ivy's sign-on is refused (users.txt: ssoRefused)
        Host host = logIn("ivy", "ivy-pass-9");
        NavigationTest.openMenuEntry(host, "Calendar");
        assertNotNull(host.waitFor("Single sign-on is not allowed for user ivy").find("Single sign-on is not allowed for user ivy"));
        assertNull(host.find("webViewContent"));
    }

    @Test
    public void aSignOnThatTheConnectionsEndLeftUnansweredIsAskedAgainAfterTheRestart() {
        MessageHandler sso = server.handlers.put(SsoHandler.TYPE, (session, message) -> { });
        NavigationTest.openMenuEntry(logIn("alice", "alice-pass-1"), "Calendar");
        endProcess();
        server.handlers.put(SsoHandler.TYPE, sso);

        // the start restores the session from its stored token
        Host host = new Host().startLauncher().waitMillis(5000);
        NavigationTest.openMenuEntry(host, "Calendar");
        String url = loadedUrl(host);
        assertTrue(url, url.matches(".*&ssoToken=[0-9a-f]{64}$"));
    }

    @Test
    public void theBalancesPageLoadsUnderItsAccountChooser() {
        Host host = open(logIn("alice", "alice-pass-1"), BalancesWebAppActivity.class);
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/balances/index.html?"));
        assertTrue(url, url.contains("acctId=U1000001"));
        ViewGroup chooser = host.foreground().findViewById(R.id.account_chooser_container_wrapper);
        assertTrue(chooser.getChildAt(0).findViewById(R.id.login_type_watermark_wrapper).getParent() instanceof AccountChoicerView);
    }

    @Test
    public void aPagesUserInputShowsTheKeyboardWhoseKeysGoBackToThePage() throws Exception {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openMenuEntry(host, "Calendar");
        post(host, "{\"action\":\"user_input_on\",\"data\":{\"text\":\"12\",\"options\":[]}}");
        assertNotNull(host.find("7"));
        host.tap("7").waitMillis(500);
        JSONObject sent = lastMessageToThePage(host);
        assertEquals("user_input", sent.getString("action"));
        assertEquals("127", sent.getJSONObject("data").getString("text"));
    }

    @Test
    public void theChartPageAsksForPriceHistoryAndGetsTheServersBars() throws Exception {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000).tap("chart_view").waitMillis(3000);
        assertEquals(FullScreenChartActivity.class, host.foreground().getClass());
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/tvchart/index.html?") && url.contains("conid=265598"));

        post(host, "{\"action\":\"get_md_history\",\"data\":{\"requestID\":2,\"period\":\"1d\",\"bar\":\"30min\",\"first_request\":1}}");
        host.waitMillis(2000);
        JSONObject answer = lastMessageToThePage(host);
        assertEquals("md_history", answer.getString("action"));
        assertEquals(2, answer.getJSONObject("data").getInt("requestID"));
        JSONArray bars = answer.getJSONObject("data").getJSONObject("md_history").getJSONArray("data");
        assertTrue(bars.toString(), bars.length() > 0 && bars.getJSONObject(0).getDouble("c") > 0);
    }

    @Test
    public void theChartPageReloadedAsksForPriceHistoryAgainAndGetsItsBars() throws Exception {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000).tap("chart_view").waitMillis(3000);
        post(host, "{\"action\":\"get_md_history\",\"data\":{\"requestID\":2,\"period\":\"1d\",\"bar\":\"30min\",\"first_request\":1}}");
        host.waitMillis(2000);

        // the reloaded page asks again; the bars start as before
        post(host, "{\"action\":\"get_md_history\",\"data\":{\"requestID\":3,\"period\":\"1d\",\"bar\":\"30min\",\"first_request\":1}}");
        host.waitMillis(2000);
        JSONObject answer = lastMessageToThePage(host);
        assertEquals("md_history", answer.getString("action"));
        assertEquals(3, answer.getJSONObject("data").getInt("requestID"));
        assertTrue(answer.getJSONObject("data").getJSONObject("md_history").getJSONArray("data").length() > 0);
    }

    @Test
    public void theBottomBarsHomepageLoadsTheServersPage() {
        String url = loadedUrl(logIn("alice", "alice-pass-1").tap("Homepage").waitFor("webViewContent"));
        assertTrue(url, url.startsWith(server.restBaseUrl() + "/webapps/homepage.html?type=HOME&"));
    }

    @Test
    public void theHomepageStaysWhenTheServersWebAppDescriptorsComeAgain() {
        Host host = open(logIn("alice", "alice-pass-1"), HomepageActivity.class);
        // the descriptor files asked as each login asks them; the homepage checks them for its web app host
        AtomicBoolean reloaded = new AtomicBoolean();
        Runnable heard = () -> reloaded.set(true);
        BackgroundTaskRunner.addTask(heard);
        WebAppDescriptorsMetaData.requestFiles();
        host.waitUntil(reloaded::get);
        BackgroundTaskRunner.removeTask(heard);
        assertTrue(reloaded.get());
        assertEquals(HomepageActivity.class, host.waitMillis(1000).foreground().getClass());
    }

    @Test
    public void theHomepageHoldsTheAccountChooserOverItsPage() {
        Host host = open(logIn("alice", "alice-pass-1"), HomepageActivity.class);
        ViewGroup panel = host.foreground().findViewById(R.id.account_chooser_panel);
        assertTrue(((ViewGroup) panel.getChildAt(0)).getChildAt(0) instanceof AccountChoicerView);
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLaunchpadsAskTheBotLoadsTheServersPageAndBackLeavesIt() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Trade").waitFor(ResourceStrings.getString(R.string.TOOL_ASK_BOT));
        host.tap(ResourceStrings.getString(R.string.TOOL_ASK_BOT)).waitFor("webViewContent");
        assertEquals(IBBotActivity.class, host.foreground().getClass());
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith(server.restBaseUrl() + "/webapps/ibbot.html?type=BOT&"));
        // back leaves the bot for the launchpad (it asked to log out, as the menu's root screen does)
        host.back().waitMillis(1000);
        assertNull(host.topDialog());
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theDrawersBotRowOpensTheBotAsTheMenusRootScreenWhoseBackAsksToLogOut() {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openMenuEntry(host, ResourceStrings.getString(R.string.TOOL_ASK_BOT));
        assertTrue(loadedUrl(host).startsWith(server.restBaseUrl() + "/webapps/ibbot.html?type=BOT&"));
        host.back().waitMillis(1000);
        assertNotNull(host.topDialog());
        assertEquals(IBBotActivity.class, host.foreground().getClass());
    }

    @Test
    public void theVideoPageLoadsInItsPlayer() {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openMenuEntry(host, "Video");
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith(server.restBaseUrl() + "/webapps/video.html?type=VIDEO&"));
        assertEquals(2131430386, ((ViewGroup) webView(host).getParent()).getId());
    }

    @Test
    public void theTaxOptimizerLoadsItsPageForTheTradesContractAndAccount() {
        Host host = logIn("alice", "alice-pass-1");
        // what the trade details' tax lots button opens
        String url = loadedUrl(open(host, TaxOptimizerWebAppActivity.createIntent(host.foreground(), 265598, "U1000001", "AAPL", "USD", "NASDAQ")));
        assertTrue(url, url.startsWith("https://webapps.example/taxlot/index.html?conid=265598&"));
        assertTrue(url, url.contains("acctId=U1000001") && url.contains("ssoToken=") && url.endsWith("&symbol=AAPL"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theContractsTradesPageOpensTheTaxOptimizerForTheContract() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000).tap("AAPL").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(R.string.TRANSACTION_HISTORY)).waitMillis(3000);
        host.tap("Trades").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(2132083177)).waitMillis(3000);
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/taxlot/index.html?conid=265598&") && url.contains("acctId=U1000001"));
    }

    @Test
    public void aUserWithoutTheTaxOptimizerGetsTheCodesMessageInPlaceOfThePage() {
        Host host = logIn("bob", "bob-pass-2");
        open(host, TaxOptimizerWebAppActivity.createIntent(host.foreground(), 265598, "U2000001", "AAPL", "USD", "NASDAQ"));
        assertNotNull(host.waitFor(ResourceStrings.getString(2132085107)).find(ResourceStrings.getString(2132085107)));
        assertNull(host.find("webViewContent"));
    }

    @Test
    public void theInvestmentThemesLoadTheirPageSignedOn() {
        Host host = logIn("alice", "alice-pass-1");
        String url = loadedUrl(open(host, InvestmentThemesActivity.createIntent(host.foreground(), null, null)));
        assertTrue(url, url.startsWith("https://webapps.example/themes/index.html?") && url.matches(".*&ssoToken=[0-9a-f]{64}$"));
    }

    @Test
    public void theDisclosuresShowTheirHeaderAndText() {
        Host host = logIn("alice", "alice-pass-1");
        open(host, DisclosuresActivity.buildIntent(host.foreground(), "Risks", "Prices move.", null));
        String page = shadowOf(webView(host)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h3>Risks</h3>Prices move."));
    }

    @Test
    public void theFinancialLensLoadsItsPageForTheSessionsAccount() {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openMenuEntry(host, "Financial lens");
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/lens/fin/index.html?") && url.contains("acctId=U1000001"));
    }

    @Test
    public void theTradeWorldwideEntryLoadsTheDiscoverWebAppsWorldwidePage() {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openMenuEntry(host, ResourceStrings.getString(R.string.TRADE_WORLDWIDE));
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/discover/worldwide?") && url.contains("acctId=U1000001&"));
    }

    @Test
    public void theOmnivestPageLoadsForTheSessionsAccount() {
        Host host = logIn("alice", "alice-pass-1");
        String url = loadedUrl(open(host, OmnivestWebAppActivity.createIntent(host.foreground(), null, null)));
        assertTrue(url, url.startsWith("https://webapps.example/omnivest/index.html?") && url.contains("acctId=U1000001"));
    }

    @Test
    public void theOptionAnalysisLoadsItsPageForTheContract() {
        Host host = logIn("alice", "alice-pass-1");
        OptAnalysisActivity.launch(host.foreground(), 265598);
        String url = loadedUrl(host.waitMillis(3000));
        assertEquals(OptAnalysisActivity.class, host.foreground().getClass());
        assertTrue(url, url.startsWith("https://webapps.example/optanalysis/index.html?") && url.contains("conid=265598"));
    }

    @Test
    public void theForecastMarketsLoadTheirPage() {
        Host host = logIn("alice", "alice-pass-1");
        String url = loadedUrl(open(host, ForecastMarkets2WebAppActivity.createIntent(host.foreground(), null, null)));
        assertTrue(url, url.startsWith("https://webapps.example/forecast/index.html?"));
    }

    @Test
    public void theContractsFundamentalsSectionShowsItsPageAndKeepsItsDescriptorForTheFundamentalsScreen() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000).tap("AAPL").waitFor("APPLE INC");
        assertSectionPage(host, "https://webapps.example/fundamentals/index.html?conid=265598&");
        // the section kept its web app's descriptor: the fundamentals screen opens on it
        Intent intent = FundamentalsWebAppActivity.createIntent(host.foreground(), "AAPL", 265598, null, null, null, null, null);
        assertNotNull(intent);
        String url = loadedUrl(open(host, intent));
        assertTrue(url, url.startsWith("https://webapps.example/fundamentals/index.html?") && url.contains("conid=265598"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLegacyDetailsWebSectionsMoreOpensTheFundamentalsScreenForAnAdvisorsAllocation() {
        Host host = openLegacyDetails(logIn("fay", "fay-pass-6"));
        host.tap(ResourceStrings.getString(R.string.CD4_SECTION_NEWS)).waitFor("…").tap("…").waitMillis(3000);
        assertEquals(FundamentalsWebAppActivity.class, host.foreground().getClass());
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/fundamentals/index.html?") && url.contains("conid=265598"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLegacyDetailsCalendarSectionLoadsItsPageForTheContract() {
        assertSectionPage(openLegacyDetails(logIn("fay", "fay-pass-6")), "https://webapps.example/calendar/index.html?conid=265598&");
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theLegacyDetailsHotNewsSectionLoadsItsPageForTheContract() {
        assertSectionPage(openLegacyDetails(logIn("fay", "fay-pass-6")), "https://webapps.example/hotnews/index.html?conid=265598&");
    }

    @Test
    public void theMenusRestWebAppsLoadTheirDescriptorsPages() {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openMenuEntry(host, "News");
        assertTrue(loadedUrl(host).startsWith("https://webapps.example/news/index.html?"));
        host.back().waitMillis(1000);
        assertTrue(loadedUrl(open(host, DiscoverActivity.buildIntent(host.foreground(), null))).startsWith("https://webapps.example/discover/index.html?"));
        host.back().waitMillis(1000);
        String faq = loadedUrl(open(host, new Intent(host.foreground(), FAQWebAppActivity.class)));
        assertTrue(faq, faq.startsWith("https://webapps.example/faq/index.html?") && !faq.contains("ssoToken"));
    }

    @Test
    public void theBottomBarsMarketsPageLoadsItsPageInTheMainScreen() {
        Host host = logIn("alice", "alice-pass-1").tap("Markets").waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith("https://webapps.example/markets/index.html?") && url.contains("acctId=U1000001"));
    }

    @Test
    public void theAccountSettingsPageLoadsTheServersSignOnLink() {
        String url = loadedUrl(openAllAccountSettings(logIn("alice", "alice-pass-1")));
        assertTrue(url, url.startsWith(server.restBaseUrl() + "/sso/Dispatcher?action=AM.LOGIN&id=settings&token="));
    }

    @Test
    public void theGen2PagesOpenPaperActionLogsInToPaperTrading() throws Exception {
        Host host = openAllAccountSettings(logIn("alice", "alice-pass-1"));
        post(host, "{\"action\":\"open_paper\"}");
        host.waitMillis(4000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        host.tap("Portfolio").waitMillis(2000);
        assertNotNull(host.find("DU100001"));
    }

    @Test
    public void theGen2PagesOpenLoginActionLogsOutToTheLoginScreen() throws Exception {
        Host host = openAllAccountSettings(logIn("alice", "alice-pass-1"));
        post(host, "{\"action\":\"open_login\"}");
        host.waitMillis(3000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertEquals("alice", ((TextView) host.find("username_edit")).getText().toString());
    }

    @Test
    public void theLaunchpadsEventTraderOpensItsSignedOnPortalPage() {
        Host host = logIn("alice", "alice-pass-1");
        host.tap("Trade").waitFor(ResourceStrings.getString(R.string.TOOL_EVENT_TRADER));
        host.tap(ResourceStrings.getString(R.string.TOOL_EVENT_TRADER)).waitFor("webViewContent");
        assertEquals(Gen2WebViewActivity.class, host.foreground().getClass());
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith(server.restBaseUrl() + "/sso/Dispatcher?action=AM.LOGIN&id=event_trader&token="));
    }

    @Test
    public void aPortalPageOpenedUnderATurkishLocaleNamesTheInAppBrowser() {
        Host host = logIn("alice", "alice-pass-1");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            host.tap("Trade").waitFor(ResourceStrings.getString(R.string.TOOL_EVENT_TRADER));
            host.tap(ResourceStrings.getString(R.string.TOOL_EVENT_TRADER)).waitFor("webViewContent");
            String url = loadedUrl(host);
            assertTrue(url, url.contains("&browser=internal"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theDrawersEventTraderRowOpensItsSignedOnPortalPage() {
        Host host = logIn("alice", "alice-pass-1");
        NavigationTest.openMenuEntry(host, ResourceStrings.getString(R.string.TOOL_EVENT_TRADER));
        assertEquals(Gen2WebViewActivity.class, host.foreground().getClass());
        String url = loadedUrl(host);
        assertTrue(url, url.startsWith(server.restBaseUrl() + "/sso/Dispatcher?action=AM.LOGIN&id=event_trader&token="));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aGen2PagesCameraRequestAsksForItsDomainAndAllowIsRemembered() {
        Host host = openAllAccountSettings(logIn("alice", "alice-pass-1"));
        Uri page = Uri.parse(loadedUrl(host));
        Uri origin = Uri.parse(page.getScheme() + "://" + page.getAuthority() + "/");
        // the user gave the app the camera before; the page asks for it (an ID capture)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebChromeClient chrome = shadowOf(webView(host)).getWebChromeClient();

        PageCameraRequest rejected = new PageCameraRequest(origin);
        chrome.onPermissionRequest(rejected);
        assertEquals(ResourceStrings.getString(R.string.ALLOW_CAMERA_ACCESS_FOR_DOMAIN_F, origin.toString()),
                ((TextView) host.waitFor("message").find("message")).getText().toString());
        host.tap(ResourceStrings.getString(R.string.REJECT));
        assertTrue(rejected.denied && rejected.granted == null);
        assertFalse(PersistentSettings.instance.isCameraAllowedForDomain(origin.toString()));

        PageCameraRequest allowed = new PageCameraRequest(origin);
        chrome.onPermissionRequest(allowed);
        host.waitFor(ResourceStrings.getString(R.string.ALLOW)).tap(ResourceStrings.getString(R.string.ALLOW));
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, allowed.granted);
        assertTrue(PersistentSettings.instance.isCameraAllowedForDomain(origin.toString()));

        // the domain is remembered: its next request is granted without asking
        PageCameraRequest again = new PageCameraRequest(origin);
        chrome.onPermissionRequest(again);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, again.granted);
        assertNull(host.topDialog());
    }

    /** A page's request for the camera, as the web view hands it to the app. */
    private static final class PageCameraRequest extends PermissionRequest {
        private final Uri origin;
        String[] granted;
        boolean denied;

        PageCameraRequest(Uri origin) {
            this.origin = origin;
        }

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    /** AAPL's details, then the page menu's legacy details (confirmed): their web sections show. */
    private static Host openLegacyDetails(Host host) {
        host.waitMillis(2000).tap("AAPL").waitFor("APPLE INC").waitMillis(2000);
        host.tap("page_menu_button").waitMillis(500).tap(ResourceStrings.getString(R.string.CD_CONTACT_LEGACY_SUPPORT)).waitMillis(3000);
        return host.tap("button1").waitFor(ResourceStrings.getString(R.string.CD4_SECTION_NEWS));
    }

    /** Settings, Account, All account settings: the portal's page in the Gen2 web view. */
    private static Host openAllAccountSettings(Host host) {
        NavMenuHandler.openNavIntent(host.foreground(), new Intent(host.foreground(), SettingsActivity.class));
        host.waitMillis(2000).tap("Account").waitMillis(1500).tap("All account settings").waitMillis(3000);
        assertEquals(Gen2WebViewActivity.class, host.foreground().getClass());
        return host;
    }

    /** What the navigation menu's entry does on a tap. */
    private static Host open(Host host, Class<?> screen) {
        return open(host, new Intent(host.foreground(), screen));
    }

    private static Host open(Host host, Intent intent) {
        NavMenuHandler.openNavIntent(host.foreground(), intent);
        host.waitMillis(3000);
        assertEquals(intent.getComponent().getClassName(), host.foreground().getClass().getName());
        return host;
    }

    /** One of the screen's web views (its sections') loads a page at that address, once the server's answers came. */
    private static void assertSectionPage(Host host, String address) {
        List<String> sectionPages = new ArrayList<>();
        host.waitUntil(() -> {
            sectionPages.clear();
            collectLoadedUrls(host.foreground().getWindow().getDecorView(), sectionPages);
            return sectionPages.stream().anyMatch(page -> page.startsWith(address));
        });
        assertTrue(sectionPages.toString(), sectionPages.stream().anyMatch(page -> page.startsWith(address)));
    }

    private static void collectLoadedUrls(View view, List<String> urls) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLoadedUrls(((ViewGroup) view).getChildAt(i), urls);
            }
        }
    }

    private static WebView webView(Host host) {
        return (WebView) host.find("webViewContent");
    }

    private static String loadedUrl(Host host) {
        WebView webView = webView(host);
        // the page's address comes with the server's answers (its sign-on, its links)
        host.waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The last message the app sent to the page (the script that hands it to the page's window). */
    static JSONObject lastMessageToThePage(Host host) throws Exception {
        String script = shadowOf(webView(host)).getLastEvaluatedJavascript();
        String quoted = script.substring(script.indexOf("{data:") + 6, script.lastIndexOf("}));"));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    /** The page posts a message to the app, as its script does through the app's interface. */
    static void post(Host host, String message) throws Exception {
        Object app = shadowOf(webView(host)).getJavascriptInterface("$app");
        app.getClass().getMethod("postMessage", String.class).invoke(app, message);
        host.waitMillis(1000);
    }
}
