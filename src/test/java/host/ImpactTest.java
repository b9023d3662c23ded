package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import app.attrs.AppHostImpl;
import app.navmenu.BottomNavMenuController;
import atws.activity.main.RootContainerActivity;
import atws.activity.config.SettingsActivity;
import atws.impact.contractdetails3.ContractDetailsActivity3;
import atws.impact.explore.ExploreContainerFragment;
import atws.impact.login.ImpactLoginActivity;
import atws.shared.app.TrustedCertificateStore;
import atws.shared.persistent.PersistentSettings;

/**
 * The impact flavour, selected as the program selects it (its build simulation setting, read when
 * the app type is set up at the start): its login screen turns SSL on, so the stand-in runs with
 * its certificate, which the user accepts; the login opens the main screen with the flavour's
 * bottom bar over the watchlist's live quotes, whose Portfolio tab opens the positions and whose Watchlist tab shows the quotes again. A wrong password shows the server's reason on the
 * form's error line. A watchlist row opens the flavour's contract details, whose market data section shows the
 * stand-in's live last price. The Explore tab loads the explore route signed on for the session's account; the Trade
 * tab's settings button opens the settings, whose Display and Advanced screens are the impact ones.
 */
public class ImpactTest extends StandInTest {

    @Override
    protected boolean ssl() {
        return true;
    }

    @After
    public void regularFlavour() {
        PersistentSettings.instance.setImpactBuildSimulation(false);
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
        Host host = loginScreen();
        host.type("username_edit", "alice").type("password_edit", "alice-pass-1").tap("loginButton").waitFor("Accept");
        return host.tap("Accept").waitFor("AAPL");
    }

    @Test
    public void logsInToTheImpactHome() {
        Host host = logIn();
        RootContainerActivity main = (RootContainerActivity) host.foreground();
        assertTrue(main.getNavMenu() instanceof BottomNavMenuController);
        assertNotNull(host.find("Explore"));
        assertNotNull(host.find("AAPL"));
        host.tap("Portfolio").waitFor("Positions");
        assertNotNull(host.find("Positions"));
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

    private static boolean isLastPrice(String line) {
        String text = line.substring(line.indexOf(']') + 1).trim();
        return line.contains("[last_text]") && text.matches("\\d+\\.\\d\\d") && Math.abs(Double.parseDouble(text) - 190) < 20;
    }
}
