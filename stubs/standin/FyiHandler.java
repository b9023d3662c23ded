/*
 * Stand-in for the broker's server (not the real one): the user's notifications (FYIs) and the kinds
 * of them, and the bulletins, from stubs/data/fyis.txt (user|id|type code|title|text, latest first; @type|code|name|
 * description). A notifications message ("FYI") with SUB_TYPE "list" gets {"notifications": [{"id",
 * "type", "title", "text", "read"}]}, the user's notifications not deleted; "read" marks the one of
 * EXTRA_IDS read and gets {"read": id}; "delete" deletes it and gets {"deleted": id}; "settings" gets
 * {"settings": [{"type", "name", "description", "on"}]}, each kind with whether the user gets it (off
 * until saved); "save" sets those of JSON_PAYLOAD ({type code: on}) and gets the settings; "bulletins"
 * gets {"bulletins": [{"id", "content"}]} (@bulletin|id|html), for users allowed "bulletins". Each answer
 * tells "unread", the count of the user's unread ones. An id the user has no notification under, or
 * an unknown kind, is refused. What was read, deleted or saved is kept while the server runs.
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
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FyiHandler implements MessageHandler {
    public static final String TYPE = "FYI";

    private final List<String[]> notifications = new ArrayList<>();
    private final List<String[]> types = new ArrayList<>();
    private final List<String[]> bulletins = new ArrayList<>();
    /** "user|type code" of the kinds switched on. */
    private final Set<String> on = ConcurrentHashMap.newKeySet();
    /** "user|id" of the notifications read and of those deleted. */
    private final Set<String> read = ConcurrentHashMap.newKeySet();
    private final Set<String> deleted = ConcurrentHashMap.newKeySet();

    public FyiHandler(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                (line.startsWith("@type|") ? types : line.startsWith("@bulletin|") ? bulletins : notifications).add(line.split("\\|", -1));
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "fyis.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String user = session.user.name;
        String action = FieldDefs.SUB_TYPE.get(message);
        String id = FieldDefs.EXTRA_IDS.get(message);
        try {
            JSONObject answer = new JSONObject();
            if ("list".equals(action)) {
                JSONArray list = new JSONArray();
                for (String[] n : own(user)) {
                    list.put(new JSONObject().put("id", n[1]).put("type", n[2]).put("title", n[3]).put("text", n[4])
                            .put("read", read.contains(user + "|" + n[1])));
                }
                answer.put("notifications", list);
            } else if (("read".equals(action) || "delete".equals(action)) && own(user).stream().anyMatch(n -> n[1].equals(id))) {
                ("read".equals(action) ? read : deleted).add(user + "|" + id);
                answer.put("read".equals(action) ? "read" : "deleted", id);
            } else if ("bulletins".equals(action)) {
                JSONArray list = new JSONArray();
                for (String[] b : bulletins) {
                    if (Arrays.asList(session.user.features.split(",")).contains("bulletins")) {
                        list.put(new JSONObject().put("id", Integer.parseInt(b[1])).put("content", b[2]));
                    }
                }
                answer.put("bulletins", list);
            } else if ("settings".equals(action) || "save".equals(action)) {
                JSONObject saved = "save".equals(action) ? new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message))) : new JSONObject();
                for (String code : saved.keySet()) {
                    if (types.stream().noneMatch(t -> t[1].equals(code))) {
                        session.reject(message, "no notification type " + code);
                        return;
                    }
                }
                JSONArray settings = new JSONArray();
                for (String[] t : types) {
                    if (saved.has(t[1])) {
                        if (saved.getBoolean(t[1])) {
                            on.add(user + "|" + t[1]);
                        } else {
                            on.remove(user + "|" + t[1]);
                        }
                    }
                    settings.put(new JSONObject().put("type", t[1]).put("name", t[2]).put("description", t[3]).put("on", on.contains(user + "|" + t[1])));
                }
                answer.put("settings", settings);
            } else {
                session.reject(message, "no notification " + id + " to " + action);
                return;
            }
            answer.put("unread", own(user).stream().filter(n -> !read.contains(user + "|" + n[1])).count());
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad notifications request: " + e.getMessage());
        }
    }

    /** The user's notifications not deleted. */
    private List<String[]> own(String user) {
        List<String[]> own = new ArrayList<>();
        for (String[] n : notifications) {
            if (n[0].equals(user) && !deleted.contains(user + "|" + n[1])) {
                own.add(n);
            }
        }
        return own;
    }
}
