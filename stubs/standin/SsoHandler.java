/*
 * Stand-in for the broker's server (not the real one): single sign-on for web pages. An SSO request
 * ("SSO", JSON {"type": token kind, "webapp": flag}) of a logged-in session gets a one-time token made
 * from the session (HMAC of the user, session id, kind and a counter with the server's own secret), the
 * address of the SSO gateway (misc url SSO_GATEWAY of the data file) and when the token expires. It keeps
 * which user each token was handed to (the gateway's REST calls, RestApi, take them as their bearer).
 * A user with the ssoRefused feature is refused (the sign-on is not allowed for the user).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class SsoHandler implements MessageHandler {
    public static final String TYPE = "SSO";
    public static final long TOKEN_LIFETIME_MS = 5 * 60 * 1000L;

    public final byte[] secret = new byte[32];
    public final AtomicLong counter = new AtomicLong();
    public final Map<String, String> tokenUsers = new ConcurrentHashMap<>();

    public SsoHandler() {
        new SecureRandom().nextBytes(secret);
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String id = FieldDefs.ID.get(message);
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            String kind = request.optString("type", "REUTERS2");
            if (Arrays.asList(session.user.features.split(",")).contains("ssoRefused")) {
                session.reject(message, "Single sign-on is not allowed for user " + session.user.name);
                return;
            }
            String token = token(session.user.name + "|" + session.sessionId + "|" + kind + "|" + counter.incrementAndGet());
            tokenUsers.put(token, session.user.name);
            String gateway = session.server.users.urls.getOrDefault("SSO_GATEWAY", "{base}/sso/Dispatcher").replace("{base}", session.server.rest.baseUrl());
            JSONObject answer = new JSONObject().put("token", token).put("url", gateway)
                    .put("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS).put("type", kind);
            session.send(new Reply(TYPE).put(FieldDefs.ID, id).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad SSO request: " + e.getMessage());
        }
    }

    public String token(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
