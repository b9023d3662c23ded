package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import atws.activity.config.LoginOptionsActivity;
import atws.activity.login.FullAccessLoginActivity;
import atws.activity.login.LoginActivity;
import atws.activity.lorvavia.challenge.LorvaViaChallengeActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.shared.app.BaseClient;
import atws.shared.persistent.SharedPersistentStorage;
import control.ControlRegistry;
import push.PushUtils;
import standin.ClientSession;

/**
 * The login's own jobs from the program's start against the stand-in server: the login options'
 * server setting, saved there, is the one the next start logs in to; the paper login of the login
 * screen's menu; a server setting that the options refuse; the read-only login in place of the second
 * factor, and the full access login that a trade then asks for.
 */
public class LoginTest extends StandInTest {

    @Test
    public void theServerSavedInTheLoginOptionsIsTheOneTheNextStartLogsInTo() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putString("FARM", "nowhere@127.0.0.1:1").commit();
        Host host = openLoginOptions();
        host.tap("Server (farm)").type("edit", server.hostSetting()).tap("button1");
        // the program restarts itself for the new server
        host.waitMillis(1000);
        endProcess();

        host = new Host().startLauncher().waitMillis(3000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        host.type("username_edit", "alice").type("password_edit", "alice-pass-1").tap("loginButton").waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    public void aPaperLoginOpensThePaperAccountAndIsRefusedToAUserWithoutOne() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        host.tap("login_menu_subtitle").tap("Paper login");
        assertEquals("Paper login", ((TextView) host.find("loginButton")).getText().toString());

        host.type("username_edit", "bob").type("password_edit", "bob-pass-2").tap("loginButton").waitMillis(3000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertEquals("no paper trading account for bob", ((TextView) host.find("errorMsg")).getText().toString());

        host.waitMillis(2000);
        host.type("username_edit", "alice").type("password_edit", "alice-pass-1").tap("loginButton").waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        ClientSession session = server.sessions.stream().filter(ClientSession::isLoggedIn).findFirst().get();
        assertEquals("DU100001", session.account);
    }

    @Test
    public void aStartAfterTheProcessEndedRestoresTheSessionWithoutThePassword() {
        logIn("alice", "alice-pass-1");
        endProcess();
        // a new process holds only what the program saved
        BaseClient.getInstance().getSessionTokens().clear();
        SharedPersistentStorage.setInstance(null);
        ClientSession first = server.sessions.stream().filter(ClientSession::isLoggedIn).findFirst().get();

        Host host = new Host().startLauncher().waitMillis(4000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        assertTrue(server.sessions.stream().anyMatch(s -> s != first && s.isLoggedIn() && "alice".equals(s.user.name)));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void aStartAskingForTheBatteryExemptionRestoresTheSessionOnceTheKeyAppIsLeft() {
        logIn("alice", "alice-pass-1");
        endProcess();
        BaseClient.getInstance().getSessionTokens().clear();
        SharedPersistentStorage.setInstance(null);
        // a new process, not exempt from battery optimization: its login screen asks once (dialog 140)
        ReflectionHelpers.setStaticField(PushUtils.class, "s_exemptionRequested", false);

        Host host = new Host().startLauncher().waitMillis(4000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        host.tap("button1").waitMillis(500);
        assertEquals(LorvaViaChallengeActivity.class, host.foreground().getClass());
        host.back().waitMillis(4000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void theMenusLogOutEndsTheSessionOnTheLoginScreen() {
        Host host = logIn("alice", "alice-pass-1");
        ClientSession session = server.sessions.stream().filter(ClientSession::isLoggedIn).findFirst().get();
        // the drawer's footer button, below its last entries, asks to log out (dialog 3)
        RecyclerView menu = NavigationTest.openMenu(host).getNavMenuController().recyclerView;
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        host.tap("Log out").tap("button1").waitMillis(2000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        // the login screen shows the last user (saving user names is on by default)
        assertEquals("alice", ((TextView) host.find("username_edit")).getText().toString());
        // the server logged the session out (a dropped connection would leave it logged in)
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void theLoginOptionsRefuseAWrongServerSettingAndKeepTheSavedOne() {
        Host host = openLoginOptions();
        host.tap("Server (farm)").type("edit", "stand in@127.0.0.1").tap("button1");
        assertEquals("Wrong connection string", ShadowToast.getTextOfLatestToast());
        assertEquals(server.hostSetting(), ((TextView) host.find("summary")).getText().toString());
    }

    @Test
    public void theChallengesReadOnlyChoiceLogsInReadOnlyAndATradeAsksForFullAccess() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        host.type("username_edit", "carol").type("password_edit", "carol-pass-3").tap("loginButton").waitMillis(3000);
        assertEquals(LorvaViaChallengeActivity.class, host.foreground().getClass());

        host.tap("read_only_layout").waitFor("Trade");
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        assertTrue(ControlRegistry.getInstance().getSessionTracker().isReadOnly());

        host.tap("Trade").waitFor("Buy").tap("Buy").waitMillis(1000);
        assertEquals(FullAccessLoginActivity.class, host.foreground().getClass());
        assertEquals("carol", ((TextView) host.find("username_edit")).getText().toString());

        // the full access login asks the second factor; then the buy goes on (the order ticket's contract search)
        host.type("password_edit", "carol-pass-3").tap("loginButton").waitFor("submit_button").tap("submit_button");
        host.type("PIN", "2468").tap("x7f0b05d2").waitFor("search_edit_text");
        assertEquals(QueryContractActivity.class, host.foreground().getClass());
        assertFalse(ControlRegistry.getInstance().getSessionTracker().isReadOnly());
    }

    /** A new user's start to the login screen, where five quick taps on its title open the login options. */
    private static Host openLoginOptions() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        for (int i = 0; i < 5; i++) {
            host.tap("main_login_feature_title");
        }
        assertEquals(LoginOptionsActivity.class, host.foreground().getClass());
        return host;
    }
}
