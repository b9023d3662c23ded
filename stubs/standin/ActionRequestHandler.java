/*
 * Stand-in for the broker's server (not the real one): named actions ("AR", see
 * customrequest.ActionMessage: SUB_TYPE the action, JSON_PAYLOAD its values as a JSON array),
 * answered under the request's ID with {"result": [...]}. The impact search's scanner pages
 * (atws.impact.search.scanner.ScannerType) ask two: the filters of a type (SM stocks, EM ETFs) are
 * the scans of ScannerHandler and the exchanges of the type's contracts in the data file; its
 * instruments (SQ, EQ), with the chosen filters' ids as values, are ScannerHandler's scan of the
 * type (the first scan chosen, the largest rise without one), kept to the exchanges chosen (all
 * without one): [{"conid", "symbol"} ...]. Other actions are refused.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionRequestHandler implements MessageHandler {
    public static final String TYPE = "AR";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String action = String.valueOf(FieldDefs.SUB_TYPE.get(message));
        String secType = action.startsWith("S") ? "STK" : action.startsWith("E") ? "ETF" : null;
        try {
            JSONArray result;
            if (secType != null && action.endsWith("M")) {
                result = filters(session.server.market, secType);
            } else if (secType != null && action.endsWith("Q")) {
                String payload = FieldDefs.JSON_PAYLOAD.get(message);
                result = instruments(session.server.market, secType, new JSONArray(payload != null ? payload : "[]"));
            } else {
                session.reject(message, "Unknown action " + action);
                return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("result", result).toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    static JSONArray filters(Market market, String secType) throws JSONException {
        JSONArray result = new JSONArray()
                .put(new JSONObject().put("id", "TOP_PERC_GAIN").put("name", "Top % gainers"))
                .put(new JSONObject().put("id", "TOP_PERC_LOSE").put("name", "Top % losers"));
        Set<String> exchanges = new LinkedHashSet<>();
        for (Market.Contract c : market.contracts.values()) {
            if (secType.equals(c.secType)) {
                exchanges.add(c.exchange);
            }
        }
        for (String exchange : exchanges) {
            result.put(new JSONObject().put("id", "EXCHANGE:" + exchange).put("name", exchange));
        }
        return result;
    }

    static JSONArray instruments(Market market, String secType, JSONArray chosen) throws JSONException {
        String scan = null;
        List<String> exchanges = new ArrayList<>();
        for (int i = 0; i < chosen.length(); i++) {
            String id = chosen.optString(i);
            if (id.startsWith("EXCHANGE:")) {
                exchanges.add(id.substring("EXCHANGE:".length()));
            } else if (scan == null && id.startsWith("TOP_PERC_")) {
                scan = id;
            }
        }
        JSONArray rows = ScannerHandler.scan(market, secType, null, "TOP_PERC_LOSE".equals(scan) ? 1 : -1, null).getJSONArray("rows");
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            Market.Contract c = market.contracts.get(rows.getJSONObject(i).getString("conidEx"));
            if (c != null && (exchanges.isEmpty() || exchanges.contains(c.exchange))) {
                result.put(new JSONObject().put("conid", Integer.parseInt(c.conidEx)).put("symbol", c.symbol));
            }
        }
        return result;
    }
}
