package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import standin.ClientSession;
import standin.RestApi;

/**
 * The OAuth/DH login: the provider's page signs the user in and hands an authorization code back to
 * the app with a link (startup_mode=dh_authentication); the app turns the code into a session key
 * through the Diffie-Hellman exchange with the stand-in and logs in with it; a code that the
 * exchange refuses leaves the login screen with the exchange's message.
 */
public class OAuthLoginTest extends StandInTest {

    @Test
    public void theProvidersCodeLogsInThroughTheDhExchange() throws Exception {
        Host host = startWithLink(authorize(server.restBaseUrl(), "alice", "alice-pass-1"));
        assertEquals(RootContainerActivity.class, host.foreground().getClass());
        ClientSession session = server.sessions.stream().filter(ClientSession::isLoggedIn).findFirst().get();
        assertEquals("alice", session.user.name);
    }

    @Test
    public void aCodeTheProviderDidNotIssueIsRefusedWithTheExchangesReason() throws Exception {
        String link = authorize(server.restBaseUrl(), "alice", "alice-pass-1").replaceFirst("code=[0-9a-f]+", "code=0123");
        Host host = startWithLink(link);
        assertEquals(LoginActivity.class, host.foreground().getClass());
        assertEquals("/userinfo->failed:HTTP 401: {\"error\":\"invalid authorization code\"}", ShadowToast.getTextOfLatestToast());
        assertTrue(server.sessions.stream().noneMatch(ClientSession::isLoggedIn));
    }

    /** The app was installed and started once before (and left out of battery optimization); the link starts it again. */
    private Host startWithLink(String link) {
        new Host().startLauncher().tap("service_agreement_warning_continue_button").waitMillis(3000);
        endProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        return new Host().startLink(link).waitMillis(5000);
    }

    /** What another app and the provider's page do: an authorization, the user's sign-in, the redirect to the app. */
    static String authorize(String restBaseUrl, String user, String password) throws Exception {
        JSONObject request = new JSONObject().put("providerName", "standin")
                .put("redirectUri", "comexampletradingapp://entertk/?startup_mode=dh_authentication&region=us");
        HttpURLConnection c = post(restBaseUrl + RestApi.AUTH_BASE + "/authorizations", "application/json", request.toString());
        String page;
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            page = new JSONObject(in.useDelimiter("\\A").next()).getString("authorizationUrl");
        }
        c = post(page, "application/x-www-form-urlencoded", "userName=" + user + "&password=" + password);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static HttpURLConnection post(String url, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", type);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }
}
