/*
 * Stand-in for the broker's server (not the real one): the CQE services (texts and explanations a screen
 * asks for by service id). A CQE request ("CQE", JSON) either lists the services the user may use
 * ({"list": true} -> {"services": [{id, name, description, params}]}) or asks one
 * ({"service": id, "params": {...}} -> {"text": the service's text with the request's values}); an unknown
 * service or a missing parameter is answered {"error": why}. Services come from stubs/data/cqe.txt.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CqeHandler implements MessageHandler {
    public static final String TYPE = "CQE";

    private final List<String[]> services = new ArrayList<>();

    public CqeHandler(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                services.add(line.split("\\|", -1));
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "cqe.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            List<String> features = Arrays.asList(session.user.features.split(","));
            JSONObject answer = new JSONObject();
            if (request.optBoolean("list")) {
                JSONArray list = new JSONArray();
                for (String[] s : services) {
                    if (s[4].isEmpty() || features.contains(s[4])) {
                        list.put(new JSONObject().put("id", s[0]).put("name", s[1]).put("description", s[2])
                                .put("params", new JSONArray(s[3].isEmpty() ? new ArrayList<>() : Arrays.asList(s[3].split(",")))));
                    }
                }
                answer.put("services", list);
            } else {
                answer = answer(request, features);
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad CQE request: " + e.getMessage());
        }
    }

    private JSONObject answer(JSONObject request, List<String> features) throws JSONException {
        String id = request.optString("service");
        JSONObject params = request.optJSONObject("params");
        for (String[] s : services) {
            if (s[0].equals(id) && (s[4].isEmpty() || features.contains(s[4]))) {
                String text = s[5];
                for (String param : s[3].isEmpty() ? new String[0] : s[3].split(",")) {
                    if (params == null || params.optString(param).isEmpty()) {
                        return new JSONObject().put("error", "missing parameter " + param + " of " + id);
                    }
                    text = text.replace("{" + param + "}", params.optString(param));
                }
                return new JSONObject().put("text", text).put("message", text);
            }
        }
        return new JSONObject().put("error", "unknown service " + id);
    }
}
