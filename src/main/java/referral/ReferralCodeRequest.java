package referral;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ssoserver.RestWebAppSsoParamsMgr;
import utils.ResultCallback;

/**
 * Asks for the referral code of an account. It is handed to RestWebAppSsoParamsMgr.requestParams:
 * once the sign-on parameters come, the account is posted (off the UI thread, signed with the
 * token) to the "referral/code" address below the sign-on gateway, and the answer's "code" goes to
 * the callback; a failed sign-on or request goes to it as its reason. A cancelled request tells the
 * callback nothing more.
 */
public class ReferralCodeRequest implements RestWebAppSsoParamsMgr.ISsoParametersListener {

    private final String m_body;
    private final ResultCallback m_callback;
    private volatile boolean m_cancelled;

    public ReferralCodeRequest(String accountId, ResultCallback callback) throws JSONException {
        m_body = new JSONObject().put("accountId", accountId).toString();
        m_callback = callback;
    }

    /** The screen went away: the answer, when it comes, is dropped. */
    public void cancel() {
        m_cancelled = true;
    }

    private void fail(String reason) {
        if (!m_cancelled) {
            m_callback.fail(reason);
        }
    }

    @Override
    public void onParams(RestWebAppSsoParamsMgr.SsoParamsHolder params) {
        if (params == null || params.getUrl() == null || !params.isValid()) {
            fail("no sign-on for the referral code");
            return;
        }
        new Thread(() -> post(params), "ReferralCodeRequest").start();
    }

    @Override
    public void onError(String reason, ErrorCode code) {
        fail(reason + " (" + code + ")");
    }

    private void post(RestWebAppSsoParamsMgr.SsoParamsHolder params) {
        HttpURLConnection connection = null;
        try {
            String base = params.getUrl().endsWith("/") ? params.getUrl() : params.getUrl() + "/";
            connection = (HttpURLConnection) new URL(new URL(base), "referral/code").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + params.getToken());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(m_body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            String code = new JSONObject(answer.toString("UTF-8")).optString("code", null);
            if (code == null || code.isEmpty()) {
                fail("no referral code in the answer");
            } else {
                if (!m_cancelled) {
                    m_callback.done(code);
                }
            }
        } catch (Exception e) {
            fail(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
