/*
 * Stand-in for the broker's server (not the real one): the algo strategies of a contract ("ALGO":
 * ID, CONIDEX, and SEC_TYPE and ALGO_NAME when one algo's parameters are asked; see
 * orders.AlgoConfigService). The algos are the lines of stubs/data/algos.txt whose security types
 * include the contract's (the contract of the market, else the request's SEC_TYPE). The answer
 * echoes ID and CONIDEX with ALGO_CONFIG, the JSON that orders.AlgoConfigResponse parses:
 * {"algos": [{id, name, description, parameters: [{id, name, description, valueClassName, minValue,
 * maxValue, defaultValue, required, guiRank, legalStrings}]}]}; asked for one algo (by id or name),
 * the list holds that algo alone; an unknown contract or algo is refused with an error text.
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

public final class AlgoConfigHandler implements MessageHandler {
    public static final String TYPE = "ALGO";

    /** One algo of the data file: the security types it serves and its JSON. */
    static final class Algo {
        final List<String> secTypes;
        final JSONObject json;

        Algo(String[] cols) throws JSONException {
            secTypes = Arrays.asList(cols[0].split(","));
            json = new JSONObject().put("id", cols[1]).put("name", cols[2]).put("description", cols[3])
                    .put("parameters", new JSONArray());
        }

        void addParameter(String[] cols) throws JSONException {
            JSONArray parameters = json.getJSONArray("parameters");
            JSONObject p = new JSONObject().put("id", cols[0]).put("name", cols[1]).put("description", cols[1])
                    .put("valueClassName", cols[2]).put("required", Boolean.parseBoolean(cols[6]))
                    .put("guiRank", parameters.length() + 1);
            if (!cols[3].isEmpty()) {
                p.put("minValue", Double.parseDouble(cols[3]));
            }
            if (!cols[4].isEmpty()) {
                p.put("maxValue", Double.parseDouble(cols[4]));
            }
            if (!cols[5].isEmpty()) {
                p.put("defaultValue", cols[5]);
            }
            if (!cols[7].isEmpty()) {
                p.put("legalStrings", new JSONArray(Arrays.asList(cols[7].split(","))));
            }
            parameters.put(p);
        }

        boolean isNamed(String name) {
            return name.equals(json.optString("id")) || name.equals(json.optString("name"));
        }
    }

    private final Market market;
    private final List<Algo> algos = new ArrayList<>();

    public AlgoConfigHandler(Market market, Path file) throws IOException {
        this.market = market;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.trim().split("\\|", -1);
                if (line.startsWith("+") && cols.length == 8 && !algos.isEmpty()) {
                    cols[0] = cols[0].substring(1);
                    algos.get(algos.size() - 1).addParameter(cols);
                } else if (!line.startsWith("+") && cols.length == 4) {
                    algos.add(new Algo(cols));
                } else {
                    throw new IOException("bad algo line in " + file + ": " + line);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            throw new IOException("bad algo data in " + file + ": " + e.getMessage());
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "algos.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String conidEx = FieldDefs.CONIDEX.get(message);
        Market.Contract contract = market.contract(conidEx);
        String secType = contract != null ? contract.secType : FieldDefs.SEC_TYPE.get(message);
        if (secType == null) {
            session.reject(message, "no contract " + conidEx);
            return;
        }
        String name = FieldDefs.ALGO_NAME.get(message);
        JSONArray list = new JSONArray();
        for (Algo algo : algos) {
            if (algo.secTypes.contains(secType) && (name == null || algo.isNamed(name))) {
                list.put(algo.json);
            }
        }
        if (name != null && list.length() == 0) {
            session.reject(message, "no algo " + name + " for " + conidEx);
            return;
        }
        try {
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.CONIDEX, conidEx)
                    .put(FieldDefs.ALGO_CONFIG, new JSONObject().put("algos", list).toString()));
        } catch (JSONException e) {
            session.reject(message, "bad algo data: " + e.getMessage());
        }
    }
}
