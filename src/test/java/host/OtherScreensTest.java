package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import C7.InAppMessage;
import app.ces.CesConfigMgr;
import app.ids.StringIds2;
import atws.activity.base.BaseActivity;
import atws.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet;
import atws.activity.debug.DebugActivity;
import atws.activity.ibbot.IBBotActivity;
import atws.activity.image.WelcomeActivity;
import atws.activity.login.LoginActivity;
import atws.activity.navmenu.DefaultNavMenuProvider;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.rating.TwsFriendReferralActivity;
import atws.app.R;
import atws.shared.app.CounterMgr;
import atws.shared.util.LinksUtils;
import atws.shared.util.MobileTool;
import atws.shared.web.WebAppContext;
import resources.ResourceStrings;

/**
 * The other screens from the start against the stand-in: the keep-alive service holds the app in
 * the foreground, with its ongoing notification, from the login to the logout; the debug screen (the drawer's Debug entry of a debug build):
 * ping page times the server's answers, its chain and CQE pages show the server's chains and services, its
 * PIN confirmation is refused on a device without a screen lock; the transfers page offers the user's transfers
 * and opens the deposit page, as does the portfolio menu's Deposit, which a user without deposits is refused with the
 * code's own toast; the page menu's Feedback row of a debug build loads the feedback page; the contract details' bot section opens the bot on its contract; a promotion's link
 * shows the promotion page on the welcome screen; the referral screen shows the master account's referral link and
 * refuses a paper session; the server's rating message after an order shows the rating page, once; the customer-effort sheet asks the
 * server's question when it is due, and closes with the code's error when its page asks for new configs.
 */
public class OtherScreensTest extends StandInTest {

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theKeepAliveNotificationShowsFromTheLoginToTheLogout() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Host host = logIn("alice", "alice-pass-1");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(ResourceStrings.string(StringIds2.keep_foreground_text), shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // what the menu's log-out button does (NavMenuBase.onMenuItemClicked, LOG_OUT)
        host.foreground().showDialog(3);
        host.tap("button1").waitMillis(2000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theDebugScreensPingPageTimesTheServersAnswers() {
        Host host = openDebugScreen();
        host.tap("Ping").waitMillis(1000);
        host.type("etInterval", "1").tap("buttonPing").waitMillis(10000);
        String stats = ((TextView) host.find("tvStats")).getText().toString();
        assertTrue(stats, stats.startsWith("Msg processed: ") && !stats.startsWith("Msg processed: 0"));
        host.tap("buttonStop");
    }

    @Test
    public void theDebugScreensChainAndCqePagesShowTheServersAnswers() {
        Host host = openDebugScreen();
        host.tap("Chain").waitMillis(1000);
        host.type("x7f0b04b1", "AAPL").tap("load_expirations").waitMillis(3000);
        assertEquals("loaded 3 expirations", ((TextView) host.find("x7f0b0a44")).getText().toString());
        host.tap("labelTitle").waitMillis(1000).tap("load_contracts").waitMillis(3000);
        assertEquals("loaded 26 contracts", ((TextView) host.find("contracts_status")).getText().toString());
        host.tap("CQE").waitMillis(1000).tap("fetch_services").waitMillis(3000);
        String log = ((TextView) host.find("log_view")).getText().toString();
        assertTrue(log, log.contains("Service id: explain_liquidation_trades") && log.contains("Service id: hsbc_disclaimer"));
    }

    @Test
    public void theDebugScreensPinConfirmationIsRefusedWithoutAScreenLock() {
        Host host = openDebugScreen();
        host.tap("Authentication").waitMillis(1000).tap("pin_btn").waitMillis(2000);
        assertEquals(ResourceStrings.getString(StringIds2.keyguardNotSecure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDebugScreensFingerprintConfirmationIsNotStartedWithoutAFingerprintReader() {
        // the manifest's USE_FINGERPRINT is of normal protection: granted at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        Host host = openDebugScreen();
        host.tap("Authentication").waitMillis(1000).tap("finger_btn").waitMillis(2000);
        assertEquals(ResourceStrings.getString(StringIds2.fingerprintNotStarted), ShadowToast.getTextOfLatestToast());
        assertNull(host.topDialog());
    }

    @Test
    public void theDebugScreensCountersPageIncrementsAndResetsTheRowsCounter() {
        Host host = openDebugScreen();
        CounterMgr.increment(CounterMgr.CounterType.LOGIN);
        host.tap("App Counters").waitMillis(1000);
        host.tap("increment").waitMillis(500);
        assertEquals(2, CounterMgr.getCount(CounterMgr.CounterType.LOGIN));
        host.tap("reset").waitMillis(500);
        assertEquals(0, CounterMgr.getCount(CounterMgr.CounterType.LOGIN));
    }

    @Test
    public void theTransfersPageOffersTheUsersTransfersAndOpensTheDepositPage() {
        Host host = logIn("alice", "alice-pass-1");
        // the drawer's transfers row
        NavigationTest.openMenuEntry(host, ResourceStrings.getString(R.string.TRANSFER));
        host.waitMillis(3000);
        assertNotNull(host.find(ResourceStrings.getString(R.string.TRANSFERS_WITHDRAW_FUNDS)));
        assertNotNull(host.find(ResourceStrings.getString(R.string.TRANSFER_HISTORY)));
        host.tap(ResourceStrings.getString(R.string.TRANSFERS_DEPOSIT_FUNDS)).waitMillis(3000);
        assertEquals("https://portal.example/transfers/deposit", shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void thePortfolioMenusDepositOpensTheDepositPage() {
        Host host = openDeposit("alice", "alice-pass-1");
        assertEquals("https://portal.example/transfers/deposit", shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void thePortfolioMenusDepositIsRefusedToAUserWithoutDeposits() {
        Host host = openDeposit("bob", "bob-pass-2");
        assertEquals(ResourceStrings.format(R.string.FUND_DEPOSIT_NO_OPTIONS_TOAST, ResourceStrings.getString(R.string.FUND_DEPOSIT_DISABLED_MESSAGE)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theFeedbackSheetLoadsTheFeedbackPage() {
        Host host = logInToADebugBuild();
        // the page menu's Feedback row shows in a debug build
        host.tap("page_menu_button").waitMillis(1000).tap(ResourceStrings.getString(R.string.FEEDBACK)).waitMillis(3000);
        String url = shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://webapps.example/ces/index.html?") && url.contains("ssoToken=") && url.contains("clientVersion=Android/"));
    }

    @Test
    public void theContractDetailsBotSectionOpensTheBotOnTheContract() {
        Host host = logIn("alice", "alice-pass-1").waitMillis(2000);
        host.tap("AAPL").waitMillis(3000);
        host.tap("x7f0b022b").waitMillis(2000);
        assertEquals(IBBotActivity.class, host.foreground().getClass());
        Intent intent = host.foreground().getIntent();
        assertEquals("QuoteDetails", intent.getStringExtra("bot_origin"));
        assertTrue(intent.getStringExtra("bot_conidex"), intent.getStringExtra("bot_conidex").startsWith("265598"));
    }

    @Test
    public void aPromotionLinkShowsThePromotionPageOnTheWelcomeScreen() {
        new Host().startLauncher().tap("service_agreement_warning_continue_button").waitMillis(3000);
        endProcess();
        Host host = new Host().startLink("comexampletradingapp://entertk/?startup_mode=promotion_notification&push_type=offer&campaign_params=spring").waitMillis(5000);
        assertEquals(WelcomeActivity.class, host.foreground().getClass());
        Fragment sheet = ((FragmentActivity) host.foreground()).getSupportFragmentManager().findFragmentByTag("promotion");
        assertNotNull("the promotion sheet", sheet);
        // the page loads before any login, so without a sign-on, with the link's campaign
        assertEquals(LinksUtils.promotionLink() + "&campaign_params=spring", shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl());
        WebAppContext page = sheet.getChildFragmentManager().getFragments().get(0).requireArguments().getParcelable("atws.activity.webapp.url.data");
        assertEquals("offer", page.getPushType());
    }

    @Test
    public void theReferralScreenShowsTheMasterAccountsReferralLink() {
        Host host = logIn("erin", "erin-pass-5");
        openReferral(host);
        host.waitFor("actionBtnTws");
        String link = ((TextView) host.find("actionBtnTws")).getText().toString().trim();
        assertTrue(link, link.matches("https://broker\\.example/referral/[0-9A-Z]{8}"));
        host.tap("actionBtnTws").waitMillis(2000);
        assertEquals(ResourceStrings.getString(2132083807), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReferralScreenRefusesAPaperSession() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        host.tap("login_menu_subtitle").tap("Paper login");
        host.type("username_edit", "alice").type("password_edit", "alice-pass-1").tap("loginButton").waitMillis(3000);
        openReferral(host);
        assertEquals(ResourceStrings.getString(R.string.FAILED_TO_SUBMIT_FORM), ((TextView) host.find("progressMessage")).getText().toString());
    }

    @Test
    public void anOrderPlacedShowsTheRatingPageOnce() {
        // the server's in-app message RATING_WIZARD after an order of a user with the ratingWizard feature
        Host host = OrderTest.openTicket(logIn("jay", "jay-pass-10"));
        host.type("quantity_edit", "1").type("price_field", "250").tap("Place order").waitFor("webViewContent").waitMillis(2000);
        BaseActivity screen = (BaseActivity) host.foreground();
        Fragment sheet = screen.getSupportFragmentManager().findFragmentByTag("RATING_BOTTOM_SHEET");
        assertNotNull("the rating sheet", sheet);
        String url = shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(MobileTool.RATING.url()) && url.contains("trigger=order_placed"));
        ((DialogFragment) sheet).dismiss();
        host.waitMillis(1000);
        screen.onEventReceived(new InAppMessage("RATING_WIZARD", "order_filled"));
        host.waitMillis(1000);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("RATING_BOTTOM_SHEET"));
    }

    @Test
    public void theCustomerEffortSheetAsksTheServersQuestionWhenItIsDue() throws Exception {
        Host host = openCesSheet();
        String url = shadowOf((WebView) host.find("webViewContent")).getLastLoadedUrl();
        String provision = URLDecoder.decode(url.substring(url.indexOf("cesProvision=") + 13).split("&")[0], "UTF-8");
        assertTrue(url, url.startsWith("https://webapps.example/ces/index.html?") && url.contains("type=effort"));
        JSONObject config = new JSONObject(provision).getJSONObject("cesConfig");
        assertEquals("593637324", config.getString("ccid"));
        assertEquals("It was easy to find this - phase_3.", config.getJSONObject("question").getString("text"));
    }

    @Test
    public void aCustomerEffortPageThatAsksForNewConfigsClosesWithTheCodesError() throws Exception {
        Host host = openCesSheet();
        // what the page posts when its config is out of date
        Object page = shadowOf((WebView) host.find("webViewContent")).getJavascriptInterface("$app");
        page.getClass().getMethod("postMessage", String.class).invoke(page, "{\"action\":\"refetchConfig\"}");
        host.waitFor(ResourceStrings.getString(R.string.GENERAL_ERROR));
        assertNull(((FragmentActivity) host.foreground()).getSupportFragmentManager().findFragmentByTag(BaseCustomerEffortScoreBottomSheet.Companion.getTag()));
    }

    /** erin (allowed the customer-effort score) opens pages until the sheet is due: four minutes after the first check, at the eighth. */
    private Host openCesSheet() throws Exception {
        CesConfigMgr.INSTANCE.reset();
        Host host = logIn("erin", "erin-pass-5").waitMillis(2000);
        Field firstCheck = CesConfigMgr.class.getDeclaredField("firstCheckTime");
        firstCheck.setAccessible(true);
        firstCheck.setLong(null, System.currentTimeMillis() - 241000);
        FragmentManager fragments = ((FragmentActivity) host.foreground()).getSupportFragmentManager();
        for (int i = 0; i < 8 && fragments.findFragmentByTag(BaseCustomerEffortScoreBottomSheet.Companion.getTag()) == null; i++) {
            host.tap(i % 2 == 0 ? "Portfolio" : "Trade").waitMillis(1000);
        }
        assertNotNull("the customer-effort sheet", fragments.findFragmentByTag(BaseCustomerEffortScoreBottomSheet.Companion.getTag()));
        host.waitFor("webViewContent");
        return host;
    }

    private void openReferral(Host host) {
        // what the navigation menu's refer-a-friend entry does (NavMenuBase.addFeedbackItems, FRIEND_REFERRAL)
        Activity main = host.foreground();
        NavMenuHandler.openNavIntent(main, DefaultNavMenuProvider.instance.getMenuItems(main).get("FRIEND_REFERRAL").getIntent());
        host.waitMillis(2000);
        assertEquals(TwsFriendReferralActivity.class, host.foreground().getClass());
    }

    /** A debug build (the start command's -Ddebug=true): the app's debuggable flag, which AppSession.isDebugBuild reads. */
    private Host logInToADebugBuild() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return logIn("alice", "alice-pass-1");
    }

    private Host openDebugScreen() {
        // the drawer's Debug entry, in a debug build
        Host host = logInToADebugBuild();
        NavigationTest.openMenuEntry(host, ResourceStrings.getString(R.string.DEBUG));
        assertEquals(DebugActivity.class, host.foreground().getClass());
        return host;
    }

    private Host openDeposit(String user, String password) {
        Host host = logIn(user, password);
        host.tap("Portfolio").waitMillis(3000);
        host.tap("page_menu_button").waitMillis(1000).tap("depositMenuBtn").waitMillis(3000);
        return host;
    }
}
