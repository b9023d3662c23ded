package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.shared.app.TrustedCertificateStore;

/**
 * With SSL on, the login meets the stand-in's self-signed certificate: the login screen asks the
 * user to trust it (SslCertificateController's dialog). Accepting logs in; refusing stays on the
 * login screen with the connection's reason.
 */
public class TrustTest extends StandInTest {

    @Override
    protected boolean ssl() {
        return true;
    }

    @After
    public void forgetTrust() {
        TrustedCertificateStore.removeHost("127.0.0.1");
    }

    private Host loginMeetsTheCertificate() {
        Host host = new Host().startLauncher();
        host.tap("service_agreement_warning_continue_button").waitMillis(3000);
        host.tap("welcome_action_button_t").waitMillis(1000);
        host.type("username_edit", "alice").type("password_edit", "alice-pass-1").tap("loginButton").waitMillis(3000);
        assertEquals("Security warning: 127.0.0.1", ((TextView) host.find("alertTitle")).getText().toString());
        return host;
    }

    @Test
    public void acceptingTheCertificateLogsIn() {
        Host host = loginMeetsTheCertificate();
        host.tap("Accept").waitMillis(3000);
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
    }

    @Test
    public void refusingTheCertificateStaysOnTheLoginScreen() {
        Host host = loginMeetsTheCertificate();
        host.tap("Cancel").waitMillis(3000);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertNull(host.topDialog());
        String error = ((TextView) host.find("errorMsg")).getText().toString();
        assertTrue(error, error.startsWith("the certificate of 127.0.0.1:") && error.endsWith("is not trusted"));
    }
}
