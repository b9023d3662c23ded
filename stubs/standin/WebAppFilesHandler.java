/*
 * Stand-in for the broker's server (not the real one): the web apps' descriptor files. A request
 * ("WAF", JSON {"files": [{"name", "version"}]}, see melneno.WebAppDescriptorsMetaData) names the files the
 * app keeps and the version of each (none when it has no valid copy); the answer {"files": [{"name",
 * "version", "content"}]} holds those of them whose version here differs. The one file kept here is
 * columns.json, the web columns' descriptors, built from the data file (stubs/data/webcolumns.txt): a
 * column's fields are columns.ColumnIds by name, a column without an id takes its first field's
 * number, and a screener filter's column names its factor (factorId). webapps.json, the web apps' descriptors ({"host", "webapps": [link]}), is made for
 * the session from the links (LinksHandler) whose key is a web app's code name (melneno.RestWebAppName),
 * those the user may see; its host is the web app host that WebDrivenHandler names pages below. A file's version is a digest of its content.
 */
package standin;

import columns.ColumnIds;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import melneno.RestWebAppName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebAppFilesHandler implements MessageHandler {
    public static final String TYPE = "WAF";

    /** The files by name: [version, content]. */
    public final Map<String, String[]> files = new LinkedHashMap<>();
    private final LinksHandler links;

    public WebAppFilesHandler(Path columnsFile, LinksHandler links) throws IOException {
        this.links = links;
        JSONArray columns = new JSONArray();
        try {
            for (String line : Files.readAllLines(columnsFile, StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\\|", -1);
                if (cols.length != 4 && cols.length != 5) {
                    throw new IOException("bad column line in " + columnsFile + ": " + line);
                }
                JSONArray fields = new JSONArray();
                for (String name : cols[2].split(",")) {
                    fields.put(new JSONObject().put("id", ColumnIds.class.getField(name).getInt(null)).put("plainText", true));
                }
                String id = cols[0].isEmpty() ? String.valueOf(fields.getJSONObject(0).getInt("id")) : cols[0];
                columns.put(new JSONObject().put("id", id).put("name", cols[1]).put("fields", fields).put("description", cols[3])
                        .putOpt("factorId", cols.length == 5 ? cols[4] : null));
            }
            put("columns.json", new JSONObject().put("columns", columns).toString());
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IOException("bad column in " + columnsFile + ": " + e, e);
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "webcolumns.txt");
    }

    private void put(String name, String content) {
        files.put(name, versioned(content));
    }

    private static String[] versioned(String content) {
        try {
            StringBuilder version = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8))) {
                version.append(String.format("%02x", b));
            }
            return new String[]{version.substring(0, 16), content};
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONArray asked = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message))).optJSONArray("files");
            JSONArray answer = new JSONArray();
            for (int i = 0; asked != null && i < asked.length(); i++) {
                JSONObject file = asked.getJSONObject(i);
                String[] kept = "webapps.json".equals(file.optString("name")) ? versioned(webApps(session)) : files.get(file.optString("name"));
                if (kept != null && !kept[0].equals(file.optString("version", null))) {
                    answer.put(new JSONObject().put("name", file.getString("name")).put("version", kept[0]).put("content", kept[1]));
                }
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("files", answer).toString()));
        } catch (JSONException e) {
            session.reject(message, "bad web app files request: " + e.getMessage());
        }
    }

    private String webApps(ClientSession session) throws JSONException {
        JSONArray webApps = new JSONArray();
        for (LinksHandler.Link link : links.links) {
            if (RestWebAppName.byCodeName(link.key) != null && links.maySee(session, link)) {
                webApps.put(links.toJson(link, session));
            }
        }
        String host = session.server.users.urls.getOrDefault("WEBAPP_HOST", "{base}/webapps").replace("{base}", session.server.rest.baseUrl());
        return new JSONObject().put("host", host).put("webapps", webApps).toString();
    }
}
