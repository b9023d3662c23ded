package host;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import atws.activity.login.LoginActivity;
import atws.activity.lorvavia.challenge.LorvaViaChallengeActivity;
import atws.activity.main.RootContainerActivity;

/**
 * The second factor (the authenticator, atws.activity.lorvavia) from the program's start against the
 * stand-in server: a user whose login asks for a second factor answers the server's challenge on the
 * challenge screen with the PIN.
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
        return host.tap("Generate").waitMillis(3000);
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
    public void aWrongPinIsRefusedByTheServer() {
        Host host = enterPin(challengedLogin(), "1111");
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertEquals("invalid second factor response", ((TextView) host.find("errorMsg")).getText().toString());
    }
}
