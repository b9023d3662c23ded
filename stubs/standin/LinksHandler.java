/*
 * Stand-in for the broker's server (not the real one): the links it keeps for the app. A links
 * request ("LK", JSON {"keys": [link type or web app code name, ...]}) gets, for each key, the links
 * of its data file (stubs/data/links.txt) that the user may see: a link that names a feature is given
 * only to users with that allowed feature. Unknown keys get no links.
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

public final class LinksHandler implements MessageHandler {
    public static final String TYPE = "LK";

    /** One line of the data file: key|id|title|url|sso (true/false)|feature (may be empty)|params (a=1&b=2). */
    public static final class Link {
        final String key;
        final String id;
        final String title;
        final String url;
        final boolean sso;
        final String feature;
        final String params;

        Link(String[] cols) {
            key = cols[0];
            id = cols[1];
            title = cols[2];
            url = cols[3];
            sso = Boolean.parseBoolean(cols[4]);
            feature = cols[5];
            params = cols[6];
        }
    }

    public final List<Link> links = new ArrayList<>();

    public LinksHandler(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] cols = line.split("\\|", -1);
                if (cols.length != 7) {
                    throw new IOException("bad link line in " + file + ": " + line);
                }
                links.add(new Link(cols));
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "links.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONArray keys = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message))).getJSONArray("keys");
            JSONObject answer = new JSONObject();
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                JSONArray list = new JSONArray();
                for (Link link : links) {
                    if (link.key.equals(key) && maySee(session, link)) {
                        list.put(toJson(link, session));
                    }
                }
                answer.put(key, list);
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("links", answer).toString()));
        } catch (JSONException e) {
            session.reject(message, "bad links request: " + e.getMessage());
        }
    }

    /** A link that names a feature is only for users with it. */
    public boolean maySee(ClientSession session, Link link) {
        return link.feature.isEmpty() || Arrays.asList(session.user.features.split(",")).contains(link.feature);
    }

    public JSONObject toJson(Link link, ClientSession session) throws JSONException {
        JSONObject params = new JSONObject();
        for (String pair : link.params.isEmpty() ? new String[0] : link.params.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return new JSONObject().put("id", link.id).put("title", link.title)
                .put("url", link.url.replace("{base}", session.server.rest.baseUrl())).put("sso", link.sso).put("params", params);
    }
}
