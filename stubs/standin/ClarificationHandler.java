/*
 * Stand-in for the broker's server (not the real one): contract clarifications. A clarification
 * request ("CLR", JSON {type, origin, side?, conidEx?, orderType?, tif?}) is answered with the text of
 * the type's line in stubs/data/clarifications.txt when the request's contract is of one of the line's
 * security types (or the line names none), its placeholders filled from the request and the contract:
 * {"type", "text", "orderTypeText", "tifText", "html", "message"}. Otherwise the answer is {"type"}
 * alone (nothing to clarify).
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

import org.json.JSONException;
import org.json.JSONObject;

public final class ClarificationHandler implements MessageHandler {
    public static final String TYPE = "CLR";

    private final Market market;
    private final List<String[]> lines = new ArrayList<>();

    public ClarificationHandler(Market market, Path file) throws IOException {
        this.market = market;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] cols = line.split("\\|", -1);
                if (cols.length != 7) {
                    throw new IOException("bad clarification line in " + file + ": " + line);
                }
                lines.add(cols);
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "clarifications.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, answer(request).toString()));
        } catch (JSONException e) {
            session.reject(message, "bad clarification request: " + e.getMessage());
        }
    }

    JSONObject answer(JSONObject request) throws JSONException {
        String type = request.optString("type");
        JSONObject answer = new JSONObject().put("type", type);
        Market.Contract contract = request.has("conidEx") ? market.contract(request.optString("conidEx")) : null;
        for (String[] cols : lines) {
            if (!cols[0].equals(type)) {
                continue;
            }
            boolean anyType = cols[1].isEmpty();
            if (!anyType && (contract == null || !Arrays.asList(cols[1].split(",")).contains(contract.secType))) {
                continue;
            }
            String symbol = contract != null ? contract.symbol : "this contract";
            String side = "B".equals(request.optString("side")) ? "Buy" : "S".equals(request.optString("side")) ? "Sell" : "";
            String[] keys = {"text", "orderTypeText", "tifText", "html", "message"};
            for (int i = 0; i < keys.length; i++) {
                String value = cols[i + 2].replace("{symbol}", symbol).replace("{side}", side)
                        .replace("{orderType}", request.optString("orderType")).replace("{tif}", request.optString("tif")).trim();
                if (!value.isEmpty()) {
                    answer.put(keys[i], value);
                }
            }
            break;
        }
        return answer;
    }
}
