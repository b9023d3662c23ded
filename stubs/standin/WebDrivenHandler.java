/*
 * Stand-in for the broker's server (not the real one): server-driven web pages ("WD", JSON payload).
 * A subscription ({"A":"SUB","T":page type,"Q":{"page":file,"V":version}}) is answered under its id
 * with the page to load ({"T":"SUB","P":{"url": web app host (misc url WEBAPP_HOST) / page, with the
 * type, version and session, "session"}}); data the page sends ({"A":"DATA","D":...}) comes back as a
 * broadcast ("T":"BT") with the server time; a decision ({"A":"DECIDE"}) is answered with code 0.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebDrivenHandler implements MessageHandler {
    public static final String TYPE = "WD";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String id = FieldDefs.ID.get(message);
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            JSONObject answer;
            switch (request.optString("A")) {
                case "SUB":
                    JSONObject query = request.optJSONObject("Q") != null ? request.getJSONObject("Q") : new JSONObject();
                    String host = session.server.users.urls.getOrDefault("WEBAPP_HOST", "{base}/webapps").replace("{base}", session.server.rest.baseUrl());
                    String page = query.optString("page", request.optString("T").toLowerCase() + ".html");
                    String url = host + "/" + page + "?type=" + enc(request.optString("T")) + "&v=" + enc(query.optString("V", "1"))
                            + "&session=" + enc(session.sessionId);
                    answer = new JSONObject().put("T", "SUB").put("P", new JSONObject().put("url", url).put("session", session.sessionId).put("Q", query));
                    break;
                case "DATA":
                    answer = new JSONObject().put("T", "BT").put("P", new JSONObject().put("data", request.opt("D")).put("time", System.currentTimeMillis()));
                    break;
                case "DECIDE":
                    answer = new JSONObject().put("code", 0).put("decision", request.optString("D"));
                    break;
                case "UNSUB":
                    return;
                default:
                    session.reject(message, "unknown web driven action " + request.optString("A"));
                    return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, id).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad web driven request: " + e.getMessage());
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
