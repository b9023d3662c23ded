/*
 * Stand-in for the broker's server (not the real one): where each account stands with the lenses.
 * A lens settings request ("LS", JSON {"account"[, "state"]}) of one of the user's accounts sets the
 * state when it names one and is answered with the account's state (NOT_ENROLLED until it is set).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LensHandler implements MessageHandler {
    public static final String TYPE = "LS";

    public final Map<String, String> states = new ConcurrentHashMap<>();

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            String account = request.getString("account");
            boolean own = session.user.accounts.stream().anyMatch(a -> a.code.equals(account));
            if (!own) {
                session.reject(message, "not an account of " + session.user.name);
                return;
            }
            String key = session.user.name + "/" + account;
            if (request.has("state")) {
                states.put(key, request.getString("state"));
            }
            JSONObject answer = new JSONObject().put("account", account).put("state", states.getOrDefault(key, "NOT_ENROLLED"));
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad lens request: " + e.getMessage());
        }
    }
}
