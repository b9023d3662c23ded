/*
 * Stand-in for the broker's server (not the real one): the screeners ("SCREENER", JSON payload, see
 * selvetro.ScreenerManager). "metadata" answers the predefined screeners: one category a security
 * type of the market's contracts (its one screener selects that type; its columns are the sortable
 * columns, sorted by the first one's descending sort id at first), with the sectors and
 * industries of the data file (stubs/data/screener.txt) for the industry filter. "customMetadata"
 * answers, for each asset class the data file names, its location tree, the filters and factors it
 * supports (and its region and product), the sortable columns, the filters (each its own histogram and column) and their tab groups, and its default result columns.
 * "selector" answers the factors a screener ranks by. "savedScreeners" answers the user's saved
 * screeners (the data file's, kept per user while the server runs), "screenerDetails" one of them by
 * "id"; "saveScreener" keeps one more for the user, "updateScreener" saves one again by "id" (its locations stay), "deleteScreener" drops it. "customScannerSnapshot" runs a custom screener: the market's contracts of the selector's
 * security type, in the locations asked (a location holds the ones below it; a contract is at
 * "secType.exchange"), that pass every filter (the industry filter: the contract's industry or its
 * sector; a filter's min/max key: its field at least/at most the value), ranked by the column whose
 * ascending or descending sort id "directionId" is (a saved screener's id: its first sort criterion,
 * which the app saves as that sort id). "factorSnapshot" scores those contracts instead:
 * per factor its rank among them (1 the best, 0 the worst; the factor's value's sign is its
 * direction), overall the mean weighted by the values' sizes, best first. The fields: PRICE (last),
 * CHANGE_PERC (change since the close, %), VOLUME (the day's so far), MKT_CAP (last x the data
 * file's shares outstanding, millions). "histogram" counts the contracts by a filter's field, in
 * bins, with those that pass the other filters.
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
    private static final int HISTOGRAM_BINS = 10;

    private final Market market;
    private String sectorFilterCode = "";
    private final JSONArray sectors = new JSONArray();
    private final JSONArray factors = new JSONArray();
    /** Each asset class's locations: code -> [code, name, parent code]. */
    private final Map<String, List<String[]>> locations = new LinkedHashMap<>();
    /** The data file's saved screeners: [user, id, name, sort criteria]. */
    private final List<String[]> initialSaved = new ArrayList<>();
    private final Map<String, List<String[]>> savedByUser = new ConcurrentHashMap<>();
    /** Each contract's industry filter value and shares outstanding (millions), by conid. */
    private final Map<String, String[]> members = new LinkedHashMap<>();
    /** The sector filter value of each industry filter value. */
    private final Map<String, String> sectorOfIndustry = new LinkedHashMap<>();
    /** The sortable columns: [id (its field), hmds id, ascending sort id, descending sort id, starts ascending]. */
    private final List<String[]> columns = new ArrayList<>();
    /** The filters: [id (its field), group, min key, max key, default value]. */
    private final List<String[]> filters = new ArrayList<>();
    /** The asset classes: [name, filter ids, factor ids, multi sort]. */
    private final List<String[]> assetClasses = new ArrayList<>();
    /** The default result columns: [asset class, head column ids, tail column ids]. */
    private final List<String[]> defaultColumns = new ArrayList<>();

    /**
     * The data file's lines: sectorFilterCode|code; sector|name|value|industry name:value,...;
     * factor|id|name; location|asset class|code|name|parent code (empty at the top);
     * saved|user|id|name|sort field codes (comma separated); member|conid|industry value|shares
     * outstanding (millions); column|id|hmds id|ascending sort id|descending sort id|starts ascending;
     * filter|id|group|min key|max key|default value; assetClass|name|filter ids|factor ids|multi sort;
     * defaultColumns|asset class|head column ids|tail column ids (ids comma separated).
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
                            sectorOfIndustry.put(nameValue[1], cols[2]);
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
                        initialSaved.add(new String[]{cols[1], cols[2], cols[3], cols[4], at(cols, 5), at(cols, 6), at(cols, 7), at(cols, 8)});
                        break;
                    case "member":
                        members.put(cols[1], new String[]{cols[2], cols[3]});
                        break;
                    case "column":
                        columns.add(new String[]{cols[1], cols[2], cols[3], cols[4], cols[5]});
                        break;
                    case "filter":
                        filters.add(new String[]{cols[1], cols[2], cols[3], cols[4], cols[5]});
                        break;
                    case "assetClass":
                        assetClasses.add(new String[]{cols[1], cols[2], cols[3], cols[4], cols[5], cols[6]});
                        break;
                    case "defaultColumns":
                        defaultColumns.add(new String[]{cols[1], cols[2], cols[3]});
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
                case "saveScreener":
                    answer = save(session, request);
                    break;
                case "updateScreener":
                case "deleteScreener":
                    String[] kept = find(session, request.optString("id"));
                    if (kept == null) {
                        session.reject(message, "No such screener");
                        return;
                    }
                    if (action.equals("deleteScreener")) {
                        saved(session).remove(kept);
                    } else {
                        kept[1] = request.optString("name", kept[1]);
                        kept[2] = join(request.optJSONArray("sortCriteria"), null, null);
                        kept[3] = request.optString("selector", kept[3]);
                        kept[5] = join(request.optJSONArray("filters"), "code", "value");
                        kept[6] = join(request.optJSONArray("factors"), "id", "value");
                    }
                    answer = new JSONObject().put("id", kept[0]);
                    break;
                case "customScannerSnapshot":
                    answer = customScannerSnapshot(session, request);
                    break;
                case "factorSnapshot":
                    answer = factorSnapshot(request);
                    break;
                case "histogram":
                    answer = histogram(request);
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
            if (answer == null) {
                session.reject(message, "Unknown sort, factor or filter in " + action);
                return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad SCREENER request: " + e.getMessage());
        }
    }

    /** "code:name" as {"code", "name"}. */
    private static JSONObject choice(String codeAndName) throws JSONException {
        String[] parts = codeAndName.split(":", 2);
        return new JSONObject().put("code", parts[0]).put("name", parts[1]);
    }

    /** One category a security type of the market's contracts, in the order the data file has them. */
    private JSONObject metadata() throws JSONException {
        Set<String> types = new LinkedHashSet<>();
        for (Market.Contract c : market.contracts.values()) {
            types.add(c.secType);
        }
        JSONArray categories = new JSONArray();
        String defaultSort = columns.isEmpty() ? null : columns.get(0)[3];
        JSONArray sortColumns = new JSONArray();
        for (String[] column : columns) {
            sortColumns.put(new JSONObject().put("hmdsId", Integer.parseInt(column[1])).put("selector", column[2]).put("value", column[3])
                    .put("itemId", defaultSort).put("ascending", Boolean.parseBoolean(column[4])));
        }
        for (String type : types) {
            JSONObject scanner = new JSONObject().put("selected", true).put("screenerId", defaultSort).put("columns", sortColumns)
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
        JSONArray columnsJson = new JSONArray();
        for (String[] column : columns) {
            columnsJson.put(new JSONObject().put("id", column[0]).put("hmdsId", column[1]).put("columnId", column[2])
                    .put("title", column[3]).put("ascending", Boolean.parseBoolean(column[4])));
        }
        JSONArray filtersJson = new JSONArray();
        Set<String> groups = new LinkedHashSet<>();
        for (String[] filter : filters) {
            groups.add(filter[1]);
            JSONObject f = new JSONObject().put("id", filter[0]).put("group", filter[1]).put("minFilterKey", filter[2])
                    .put("maxFilterKey", filter[3]).put("columns", new JSONArray().put(filter[0]))
                    .put("histogramId", filter[0]).put("columnId", hmdsId(filter[0])).put("columnHmdsIds", new JSONArray().put(hmdsId(filter[0])));
            if (!filter[4].isEmpty()) {
                f.put("defaultValue", filter[4]);
            }
            filtersJson.put(f);
        }
        JSONArray classes = new JSONArray();
        for (String[] assetClass : assetClasses) {
            JSONObject a = new JSONObject().put("name", assetClass[0]).put("filters", ids(assetClass[1]))
                    .put("multiSort", Boolean.parseBoolean(assetClass[3])).put("region", choice(assetClass[4])).put("product", choice(assetClass[5]));
            if (!assetClass[2].isEmpty()) {
                a.put("factors", ids(assetClass[2]));
            }
            classes.put(a);
        }
        JSONArray defaults = new JSONArray();
        for (String[] d : defaultColumns) {
            defaults.put(new JSONObject().put("name", d[0]).put("headColumns", ids(d[1])).put("tailColumns", ids(d[2])));
        }
        return new JSONObject().put("entries", entries).put("columns", columnsJson).put("filters", filtersJson)
                .put("assetClasses", classes).put("defaultColumns", defaults).put("filterGroups", new JSONArray(groups));
    }

    /** The hmds id (web column) of the sortable column of a field; the field itself when none is. */
    private String hmdsId(String field) {
        for (String[] column : columns) {
            if (column[0].equals(field)) {
                return column[1];
            }
        }
        return field;
    }

    private static JSONArray ids(String commaSeparated) {
        JSONArray out = new JSONArray();
        for (String id : commaSeparated.split(",")) {
            if (!id.isEmpty()) {
                out.put(id);
            }
        }
        return out;
    }

    /** The ranked contracts, {"total", "instruments": [{"conid"}]}; null for an unknown sort id or filter. */
    private JSONObject customScannerSnapshot(ClientSession session, JSONObject request) throws JSONException {
        String directionId = request.optString("directionId");
        String[] saved = find(session, directionId);
        if (saved != null) {
            directionId = saved[2].split(",")[0];
        }
        String field = null;
        int direction = 0;
        for (String[] column : columns) {
            if (column[2].equals(directionId) || column[3].equals(directionId)) {
                field = column[0];
                direction = column[2].equals(directionId) ? 1 : -1;
            }
        }
        List<Market.Contract> found = select(request);
        if (field == null || found == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        String sortField = field;
        int sign = direction;
        found.sort((a, b) -> Double.compare(sign * value(a, sortField, now), sign * value(b, sortField, now)));
        JSONArray instruments = new JSONArray();
        for (Market.Contract c : found) {
            instruments.put(new JSONObject().put("conid", Integer.parseInt(c.conidEx)));
        }
        return new JSONObject().put("total", found.size()).put("instruments", instruments);
    }

    /**
     * The scored contracts, {"total", "instruments": [{"conid", "score", "factor_scores": [one a
     * factor, in the request's order]}]}, best first; null for an unknown factor or filter.
     */
    private JSONObject factorSnapshot(JSONObject request) throws JSONException {
        List<Market.Contract> found = select(request);
        JSONArray factorsAsked = request.optJSONArray("factors");
        if (found == null || factorsAsked == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        int n = found.size();
        double[][] scores = new double[n][factorsAsked.length()];
        double[] weights = new double[factorsAsked.length()];
        for (int f = 0; f < factorsAsked.length(); f++) {
            JSONObject factor = factorsAsked.getJSONObject(f);
            String field = factor.optString("id");
            if (!isFactor(field)) {
                return null;
            }
            int sign = factor.optInt("value") < 0 ? -1 : 1;
            weights[f] = Math.abs(factor.optInt("value"));
            for (int i = 0; i < n; i++) {
                double mine = sign * value(found.get(i), field, now);
                int worse = 0;
                for (int j = 0; j < n; j++) {
                    if (sign * value(found.get(j), field, now) < mine) {
                        worse++;
                    }
                }
                scores[i][f] = n > 1 ? (double) worse / (n - 1) : 1;
            }
        }
        double weightSum = 0;
        for (double w : weights) {
            weightSum += w;
        }
        List<Object[]> ranked = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double total = 0;
            for (int f = 0; f < weights.length; f++) {
                total += scores[i][f] * (weightSum > 0 ? weights[f] / weightSum : 1.0 / weights.length);
            }
            ranked.add(new Object[]{found.get(i), total, scores[i]});
        }
        ranked.sort((a, b) -> Double.compare((Double) b[1], (Double) a[1]));
        JSONArray instruments = new JSONArray();
        for (Object[] r : ranked) {
            JSONArray factorScores = new JSONArray();
            for (double score : (double[]) r[2]) {
                factorScores.put(Math.round(score * 1000) / 1000.0);
            }
            instruments.put(new JSONObject().put("conid", Integer.parseInt(((Market.Contract) r[0]).conidEx))
                    .put("score", Math.round((Double) r[1] * 1000) / 1000.0).put("factor_scores", factorScores));
        }
        return new JSONObject().put("total", n).put("instruments", instruments);
    }

    /**
     * A filter's histogram: its field's values over the selector's contracts in the locations asked,
     * in HISTOGRAM_BINS equal bins from a bin below the smallest to a bin above the largest, {"total", "chart_start",
     * "chart_end", "metric": [each bin's lower bound], "count": [contracts a bin], "filtered":
     * [those of them that pass the request's filters], "filtered_total", "expires" (epoch seconds,
     * a minute on)}; null for an unknown histogram id (a filter's id) or filter.
     */
    private JSONObject histogram(JSONObject request) throws JSONException {
        String field = request.optString("histogramId");
        boolean known = false;
        for (String[] filter : filters) {
            known |= filter[0].equals(field);
        }
        List<Market.Contract> all = select(new JSONObject(request.toString()).put("filters", new JSONArray()));
        List<Market.Contract> passing = select(request);
        if (!known || all == null || passing == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        for (Market.Contract c : all) {
            low = Math.min(low, value(c, field, now));
            high = Math.max(high, value(c, field, now));
        }
        // a bin of room on each side: the chart's ends become the filter's bounds, which prices that move must not cross
        double room = (high - low) / HISTOGRAM_BINS;
        low -= room;
        high += room;
        int[] counts = new int[all.isEmpty() ? 0 : HISTOGRAM_BINS];
        int[] filtered = new int[counts.length];
        double width = (high - low) / HISTOGRAM_BINS;
        for (Market.Contract c : all) {
            int bin = width > 0 ? Math.min(HISTOGRAM_BINS - 1, (int) ((value(c, field, now) - low) / width)) : 0;
            counts[bin]++;
            if (passing.contains(c)) {
                filtered[bin]++;
            }
        }
        JSONArray metric = new JSONArray();
        JSONArray count = new JSONArray();
        JSONArray filteredCount = new JSONArray();
        for (int i = 0; i < counts.length; i++) {
            metric.put(low + i * width);
            count.put(counts[i]);
            filteredCount.put(filtered[i]);
        }
        JSONObject answer = new JSONObject().put("total", all.size()).put("metric", metric).put("count", count)
                .put("filtered", filteredCount).put("filtered_total", passing.size()).put("expires", now / 1000 + 60);
        if (!all.isEmpty()) {
            answer.put("chart_start", low).put("chart_end", high);
        }
        return answer;
    }

    private boolean isFactor(String id) {
        for (int i = 0; i < factors.length(); i++) {
            if (factors.optJSONObject(i).optString("id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The contracts of the request's selector (a security type), in its locations (all without
     * any), that pass its filters; null when a filter code is unknown or its value no number.
     */
    private List<Market.Contract> select(JSONObject request) throws JSONException {
        String selector = request.optString("selector");
        JSONArray locationsAsked = request.optJSONArray("locations");
        JSONArray filtersAsked = request.optJSONArray("filters");
        long now = System.currentTimeMillis();
        List<Market.Contract> found = new ArrayList<>();
        for (Market.Contract c : market.contracts.values()) {
            if (!c.secType.equals(selector) || !inLocations(c, locationsAsked)) {
                continue;
            }
            boolean passes = true;
            for (int i = 0; filtersAsked != null && i < filtersAsked.length() && passes; i++) {
                JSONObject filter = filtersAsked.getJSONObject(i);
                Boolean pass = passes(c, filter.optString("code"), filter.optString("value"), now);
                if (pass == null) {
                    return null;
                }
                passes = pass;
            }
            if (passes) {
                found.add(c);
            }
        }
        return found;
    }

    private boolean inLocations(Market.Contract c, JSONArray locationsAsked) {
        if (locationsAsked == null || locationsAsked.length() == 0) {
            return true;
        }
        List<String[]> tree = locations.getOrDefault(c.secType, new ArrayList<>());
        for (int i = 0; i < locationsAsked.length(); i++) {
            // The contract's place and each location above it.
            String at = c.secType + "." + c.exchange;
            while (!at.isEmpty()) {
                if (at.equals(locationsAsked.optString(i))) {
                    return true;
                }
                String parent = "";
                for (String[] location : tree) {
                    if (location[0].equals(at)) {
                        parent = location[2];
                    }
                }
                at = parent;
            }
        }
        return false;
    }

    /** Whether the contract passes the filter; null for an unknown code or a value that is no number. */
    private Boolean passes(Market.Contract c, String code, String value, long now) {
        if (code.equals(sectorFilterCode)) {
            String[] member = members.get(c.conidEx);
            String industry = member != null ? member[0] : "";
            return industry.equals(value) || value.equals(sectorOfIndustry.get(industry));
        }
        for (String[] filter : filters) {
            boolean min = code.equals(filter[2]);
            if (min || code.equals(filter[3])) {
                try {
                    double bound = Double.parseDouble(value);
                    double mine = value(c, filter[0], now);
                    return min ? mine >= bound : mine <= bound;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** A contract's field now: PRICE, CHANGE_PERC, VOLUME or MKT_CAP (0 for any other). */
    private double value(Market.Contract c, String field, long now) {
        double last = market.last(c, now);
        switch (field) {
            case "PRICE":
                return last;
            case "CHANGE_PERC":
                double close = market.close(c, now);
                return (last - close) / close * 100;
            case "VOLUME":
                return MarketDataHandler.volume(c, now);
            case "MKT_CAP":
                String[] member = members.get(c.conidEx);
                return member != null ? last * Double.parseDouble(member[1]) : 0;
            default:
                return 0;
        }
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

    /** Keeps a screener the app saves (JSON as toJson writes it, without the id) under a new id. */
    private JSONObject save(ClientSession session, JSONObject request) throws JSONException {
        List<String[]> list = saved(session);
        String id = "S" + (list.size() + 1) + "-" + System.currentTimeMillis();
        list.add(new String[]{id, request.optString("name"), join(request.optJSONArray("sortCriteria"), null, null),
                request.optString("selector"), join(request.optJSONArray("locations"), null, null),
                join(request.optJSONArray("filters"), "code", "value"), join(request.optJSONArray("factors"), "id", "value")});
        return new JSONObject().put("id", id).put("name", request.optString("name"));
    }

    /** A JSON array as the data file's comma separated text: its strings, or its objects' key=value. */
    private static String join(JSONArray array, String key, String value) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            parts.add(key == null || o == null ? array.optString(i) : o.optString(key) + "=" + o.optString(value));
        }
        return String.join(",", parts);
    }

    private String[] find(ClientSession session, String id) {
        for (String[] saved : saved(session)) {
            if (saved[0].equals(id)) {
                return saved;
            }
        }
        return null;
    }

    /**
     * A saved screener [id, name, sort field codes, selector, location codes, filters (code=value),
     * factors (id=weight)] as the app reads it.
     */
    private static JSONObject toJson(String[] saved) throws JSONException {
        JSONArray sorts = new JSONArray();
        for (String code : at(saved, 2).split(",")) {
            if (!code.isEmpty()) {
                sorts.put(code);
            }
        }
        JSONArray locations = new JSONArray();
        for (String code : at(saved, 4).split(",")) {
            if (!code.isEmpty()) {
                locations.put(code);
            }
        }
        return new JSONObject().put("id", saved[0]).put("name", saved[1]).put("sortCriteria", sorts)
                .put("selector", at(saved, 3)).put("locations", locations)
                .put("filters", pairs(at(saved, 5), "code", "value")).put("factors", pairs(at(saved, 6), "id", "value"));
    }

    /** "a=1,b=2" as [{key: a, value: 1}, ...]. */
    private static JSONArray pairs(String text, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(new JSONObject().put(key, pair.substring(0, eq)).put(value, pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String at(String[] cols, int index) {
        return index < cols.length ? cols[index] : "";
    }
}
