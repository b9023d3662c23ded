package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import atws.activity.launcher.LauncherActivity;
import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.app.TwsApp;

/**
 * The program as Android starts it (TwsApp, then the launcher) against the stand-in server: a new
 * user accepts the service agreement and goes from the welcome screen to the login screen, where
 * the server's refusal of a wrong password shows; the right one opens the main screen. A startup
 * error stops at the launcher's crash screen, whose copy puts the report on the clipboard.
 */
public class StartTest extends StandInTest {

    @Test
    public void startsToTheLoginScreenWhichRefusesAWrongPasswordThenLogsIn() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        assertEquals(LoginActivity.class, host.foreground().getClass());

        host.type("username_edit", "alice").type("password_edit", "wrong").tap("loginButton").waitMillis(3000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertEquals("invalid username or password", ((TextView) host.find("errorMsg")).getText().toString());

        // the screen ignores a second login within a second (real time) of the first
        host.waitMillis(6000);
        host.type("password_edit", "alice-pass-1").tap("loginButton").waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    public void aStartupErrorShowsTheLaunchersCrashScreen() {
        TwsApp.instance().setStartupError(new IllegalStateException("broken start"));
        Host host = new Host().startLauncher();
        assertEquals(LauncherActivity.class, host.foreground().getClass());
        assertTrue(((TextView) host.find("crashData_2")).getText().toString().contains("broken start"));
        host.tap("crashCopy");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("broken start"));
    }
}
