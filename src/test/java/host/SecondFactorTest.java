package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import atws.activity.login.LoginActivity;
import atws.activity.lorvavia.challenge.LorvaViaChallengeActivity;
import atws.activity.lorvavia.depositcheck.LorvaViaCheckActivity;
import atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity;
import atws.activity.main.RootContainerActivity;
import atws.app.R;
import atws.shared.persistent.PersistentSettings;

import resources.ResourceStrings;

/**
 * The second factor (the authenticator, atws.activity.lorvavia) from the program's start against the
 * stand-in server: a user whose login asks for a second factor answers the server's challenge on the
 * challenge screen with the PIN; the portfolio page menu's Deposit opens the check deposit for a user
 * allowed it, and tells a user without a deposit option so; settings restored from another device
 * offer the authenticator's recovery at login, whose Quit is kept.
 */
public class SecondFactorTest extends StandInTest {

    private static Host challengedLogin() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        host.type("username_edit", "carol").type("password_edit", "carol-pass-3").tap("loginButton").waitMillis(3000);
        assertEquals(LorvaViaChallengeActivity.class, host.foreground().getClass());
        return host.tap("submit_button");
    }

    private static Host enterPin(Host host, String pin) {
        ((TextInputLayout) host.find("pin_input")).getEditText().setText(pin);
        return host.tap("x7f0b05d2").waitMillis(3000);
    }

    @Test
    public void theLoginsChallengeIsAnsweredWithThePin() {
        Host host = challengedLogin();
        enterPin(host, "");
        assertEquals("Enter your PIN", ((TextInputLayout) host.find("pin_input")).getError().toString());

        enterPin(host, "2468");
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void thePortfoliosDepositRefusesAWrongPinThenSendsTheChecksPhotosAndAmountAndTheServerTakesIt() {
        Host host = enterPin(challengedLogin(), "2468");
        host.tap("Portfolio").waitMillis(4000).tap("page_menu_button").waitMillis(1000);
        host.tap("depositMenuBtn").waitMillis(1000);
        assertEquals(LorvaViaCheckActivity.class, host.foreground().getClass());
        // Back on its first page, the PIN, closes the deposit
        assertEquals(RootContainerActivity.class, host.back().waitMillis(1000).foreground().getClass());
        host.tap("page_menu_button").waitMillis(1000).tap("depositMenuBtn").waitMillis(1000);
        // a wrong PIN: the server's reason, which Back (as its OK) closes
        assertEquals("The PIN is not right.", ((TextView) enterPin(host, "1111").find("contentText")).getText().toString());
        assertEquals(RootContainerActivity.class, host.back().waitMillis(1000).foreground().getClass());
        host.tap("page_menu_button").waitMillis(1000).tap("depositMenuBtn").waitMillis(1000);
        enterPin(host, "2468").waitFor("buttonSubmit");
        // no amount and no photos: the page marks each
        host.tap("buttonSubmit");
        assertEquals(ResourceStrings.getString(R.string.INVALID_VALUE), ((TextInputLayout) host.find("amountLayout")).getError().toString());
        assertTrue(host.find("imageCheckFront").isActivated() && host.find("imageCheckBack").isActivated());

        // the camera (the host's) hands back each photo; the program drops a second capture within 700 ms as a double tap
        host.tap("imageCheckFront").waitMillis(1000).tap("imageCheckBack");
        ((TextInputLayout) host.find("amountLayout")).getEditText().setText("250");
        host.tap("buttonSubmit").waitFor("btnOK");
        assertEquals("250.00 USD", ((TextView) host.find("amount")).getText().toString());
        assertEquals("Check deposit to U3000001", ((TextView) host.find("description")).getText().toString());
        // one OK closes the confirmation
        assertEquals(RootContainerActivity.class, host.tap("btnOK").waitMillis(1000).foreground().getClass());
    }

    @Test
    public void settingsFromAnotherDeviceOfferTheAuthenticatorsRecoveryAtLoginAndQuitIsKept() {
        // the settings were restored from another device (its device id), and the app may run in the background
        PersistentSettings.instance.putString("DEVICE_UUID", "another-device");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        assertEquals(LorvaViaUuidRecoveryActivity.class, host.foreground().getClass());
        assertEquals(ResourceStrings.getString(R.string.NOT_AVAILABLE), ((TextView) host.find("streamlineProgressMessage")).getText().toString());

        host.tap(ResourceStrings.getString(R.string.QUIT_BTN)).waitMillis(2000);
        assertTrue(PersistentSettings.instance.isLorvaViaUuidRecoveryDeclined());
        host.type("username_edit", "alice").type("password_edit", "alice-pass-1").tap("loginButton").waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    public void aWrongPinIsRefusedByTheServer() {
        Host host = enterPin(challengedLogin(), "1111");
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertEquals("invalid second factor response", ((TextView) host.find("errorMsg")).getText().toString());
    }
}
