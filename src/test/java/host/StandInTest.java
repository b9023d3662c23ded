package host;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ThreadedRenderer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.attrs.TwsPlatform;
import app.ces.CesConfigMgr;
import atws.activity.main.RootContainerActivity;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.ClientSettings;
import atws.shared.persistent.PersistentSettings;
import control.ControlRegistry;
import control.LogoutParams;
import http.HttpExecutor;
import standin.StandInServer;

/**
 * Base of the tests that run the program from its start against the stand-in server, as the
 * README's start command does: the server runs on this machine, the login options point at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class StandInTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // a new process, whatever test ran before
        endProcess();
        // windows draw in software: no render thread works on a window that a test left behind
        ThreadedRenderer.sRendererEnabled = false;
        server = StandInServer.start(StandInServer.defaultDataFile(), ssl());
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("FARM", server.hostSetting()).putBoolean("USE_SSL", ssl()).commit();
        HttpExecutor.hostOverride = server.restBaseUrl();
        // one JVM runs the tests: what the app keeps for its process (the settings, the upgrade
        // state, the connection's hosts, the client's session tokens, which would restore the last
        // test's user at the login screen) starts again as on a new install with these settings
        PersistentSettings.instance = null;
        PersistentSettings.init(app);
        BaseClient.getInstance().getSessionTokens().clear();
        BaseTwsPlatform.setUpgradeState(null);
        ClientSettings.apply(null, true, null);
    }

    /** Whether the server speaks TLS (with its self-signed certificate) and the login options use SSL. */
    protected boolean ssl() {
        return false;
    }

    @After
    public void stopServer() throws Exception {
        Host.endActivities();
        endProcess();
        // the next test's Application reads its own (new) settings
        PersistentSettings.instance = null;
        HttpExecutor.hostOverride = null;
        server.stop();
    }

    /**
     * The program's process ends, as Android ends it after the program's own restart or between two
     * starts (under Robolectric the classes keep their state): the platform shuts down, and the next
     * start creates it again.
     */
    protected static void endProcess() {
        TwsPlatform platform = TwsPlatform.getInstance();
        if (platform != null && TwsPlatform.isInitialized()) {
            platform.destroyApp(true, true, false);
        }
        TwsPlatform.instance = null;
        BaseTwsPlatform.setUpgradeState(null);
        CesConfigMgr.INSTANCE.reset();
        Host.endServices();
        // the session's user and accounts end with the process (the next test's user has others)
        ControlRegistry.getInstance().clearSessionAttributes(new LogoutParams(false, false, false, false));
    }

    /** A new user's start (service agreement, welcome, login screen), logged in to the main screen. */
    protected Host logIn(String user, String password) {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        host.type("username_edit", user).type("password_edit", password).tap("loginButton").waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        return host;
    }

    /** alice's U1000001 holds 2 AAPL calls (a month out, strike 190, conid 700000001), bought at the stand-in before the login. */
    protected void holdTwoAaplCalls() throws IOException {
        String expiry = LocalDate.now().plusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        server.market.option("700000001", server.market.contract("265598"), "OPT", "SMART", expiry, 190, 'C', 0.25, 100);
        Path orders = Files.createTempFile("orders", ".txt");
        Files.write(orders, "U1000001|700000001|B|2|MKT|".getBytes());
        server.desk.load(orders, System.currentTimeMillis());
    }
}
