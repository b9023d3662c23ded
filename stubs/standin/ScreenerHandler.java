/*
 * Stand-in for the broker's server (not the real one): the screeners ("SCREENER", JSON payload, see
 * selvetro.ScreenerManager). "metadata" answers the predefined screeners: one category a security
 * type of the market's contracts (its one screener selects that type), with the sectors and
 * industries of the data file (stubs/data/screener.txt) for the industry filter. "customMetadata"
 * answers, for each asset class the data file names, its location tree. "selector" answers the
 * factors a screener ranks by. "savedScreeners" answers the user's saved screeners (the data file's,
 * kept per user while the server runs), "screenerDetails" one of them by "id".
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenerHandler implements MessageHandler {
    public static final String TYPE = "SCREENER";

    private final Market market;
    private String sectorFilterCode = "";
    private final JSONArray sectors = new JSONArray();
    private final JSONArray factors = new JSONArray();
    /** Each asset class's locations: code -> [code, name, parent code]. */
    private final Map<String, List<String[]>> locations = new LinkedHashMap<>();
    /** The data file's saved screeners: [user, id, name, sort criteria]. */
    private final List<String[]> initialSaved = new ArrayList<>();
    private final Map<String, List<String[]>> savedByUser = new ConcurrentHashMap<>();

    /**
     * The data file's lines: sectorFilterCode|code; sector|name|value|industry name:value,...;
     * factor|id|name; location|asset class|code|name|parent code (empty at the top);
     * saved|user|id|name|sort field codes (comma separated).
     */
    public ScreenerHandler(Market market, Path file) throws IOException {
        this.market = market;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\\|", -1);
                switch (cols[0]) {
                    case "sectorFilterCode":
                        sectorFilterCode = cols[1];
                        break;
                    case "sector":
                        JSONArray industries = new JSONArray();
                        for (String industry : cols[3].split(",")) {
                            String[] nameValue = industry.split(":");
                            industries.put(new JSONObject().put("name", nameValue[0]).put("value", nameValue[1]));
                        }
                        sectors.put(new JSONObject().put("name", cols[1]).put("value", cols[2]).put("industries", industries));
                        break;
                    case "factor":
                        factors.put(new JSONObject().put("id", cols[1]).put("name", cols[2]));
                        break;
                    case "location":
                        locations.computeIfAbsent(cols[1], k -> new ArrayList<>()).add(new String[]{cols[2], cols[3], cols[4]});
                        break;
                    case "saved":
                        initialSaved.add(new String[]{cols[1], cols[2], cols[3], cols[4]});
                        break;
                    default:
                        throw new IOException("bad screener line in " + file + ": " + line);
                }
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("bad screener data in " + file + ": " + e.getMessage());
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "screener.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            String action = request.optString("action");
            JSONObject answer;
            switch (action) {
                case "metadata":
                    answer = metadata();
                    break;
                case "customMetadata":
                    answer = customMetadata();
                    break;
                case "selector":
                    answer = new JSONObject().put("selector", request.optString("selector")).put("factors", factors);
                    break;
                case "savedScreeners":
                    JSONArray screeners = new JSONArray();
                    for (String[] saved : saved(session)) {
                        screeners.put(toJson(saved));
                    }
                    answer = new JSONObject().put("screeners", screeners);
                    break;
                case "screenerDetails":
                    String[] screener = find(session, request.optString("id"));
                    if (screener == null) {
                        session.reject(message, "No such screener");
                        return;
                    }
                    answer = new JSONObject().put("screener", toJson(screener));
                    break;
                default:
                    session.reject(message, "Unknown action " + action);
                    return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad SCREENER request: " + e.getMessage());
        }
    }

    /** One category a security type of the market's contracts, in the order the data file has them. */
    private JSONObject metadata() throws JSONException {
        Set<String> types = new LinkedHashSet<>();
        for (Market.Contract c : market.contracts.values()) {
            types.add(c.secType);
        }
        JSONArray categories = new JSONArray();
        for (String type : types) {
            JSONObject scanner = new JSONObject().put("selected", true)
                    .put("requests", new JSONArray().put(new JSONObject().put("selector", type)));
            categories.put(new JSONObject().put("name", type).put("scanners", new JSONArray().put(scanner)));
        }
        return new JSONObject().put("categories", categories).put("sectorFilterCode", sectorFilterCode).put("sectors", sectors);
    }

    private JSONObject customMetadata() throws JSONException {
        JSONArray entries = new JSONArray();
        for (Map.Entry<String, List<String[]>> e : locations.entrySet()) {
            entries.put(new JSONObject().put("key", e.getKey()).put("locations", tree(e.getValue(), "")));
        }
        return new JSONObject().put("entries", entries);
    }

    /** The locations inside the parent (the top ones for an empty parent), each with its own inside it. */
    private static JSONArray tree(List<String[]> all, String parent) throws JSONException {
        JSONArray out = new JSONArray();
        for (String[] location : all) {
            if (location[2].equals(parent)) {
                out.put(new JSONObject().put("code", location[0]).put("name", location[1]).put("subLocations", tree(all, location[0])));
            }
        }
        return out;
    }

    private List<String[]> saved(ClientSession session) {
        String user = session.user != null ? session.user.name : "";
        return savedByUser.computeIfAbsent(user, u -> {
            List<String[]> list = new ArrayList<>();
            for (String[] saved : initialSaved) {
                if (saved[0].equals(u)) {
                    list.add(Arrays.copyOfRange(saved, 1, saved.length));
                }
            }
            return list;
        });
    }

    private String[] find(ClientSession session, String id) {
        for (String[] saved : saved(session)) {
            if (saved[0].equals(id)) {
                return saved;
            }
        }
        return null;
    }

    /** A saved screener [id, name, sort field codes] as the app reads it. */
    private static JSONObject toJson(String[] saved) throws JSONException {
        JSONArray sorts = new JSONArray();
        for (String code : saved[2].split(",")) {
            if (!code.isEmpty()) {
                sorts.put(code);
            }
        }
        return new JSONObject().put("id", saved[0]).put("name", saved[1]).put("sortCriteria", sorts);
    }
}
