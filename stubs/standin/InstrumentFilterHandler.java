/*
 * Stand-in for the broker's server (not the real one): instrument filters ("et", see
 * app.contract.VolumeFilter). SCAN_TYPE "V" lists the contracts of the data file by today's volume
 * (as the market data pushes it), the largest first; SEC_TYPE keeps one type, MAX_RESULTS cuts the
 * list. The answer, under the request's ID, is {"results": [{"conid", "symbol", "description"} ...]}
 * (atws.impact.search.SearchResults). Other scans are refused.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstrumentFilterHandler implements MessageHandler {
    public static final String TYPE = "et";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String scan = FieldDefs.SCAN_TYPE.get(message);
        if (!"V".equals(scan)) {
            session.reject(message, "Unknown filter " + scan);
            return;
        }
        try {
            JSONObject answer = byVolume(session.server.market, FieldDefs.SEC_TYPE.get(message),
                    FieldDefs.MAX_RESULTS.get(message), System.currentTimeMillis());
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public static JSONObject byVolume(Market market, String secType, Integer max, long now) throws JSONException {
        List<Market.Contract> found = new ArrayList<>();
        for (Market.Contract c : market.contracts.values()) {
            if (secType == null || secType.equals(c.secType)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingLong((Market.Contract c) -> -MarketDataHandler.volume(c, now)));
        JSONArray results = new JSONArray();
        for (int i = 0; i < found.size() && (max == null || i < max); i++) {
            Market.Contract c = found.get(i);
            results.put(new JSONObject().put("conid", c.conidEx).put("symbol", c.symbol).put("description", c.description));
        }
        return new JSONObject().put("results", results);
    }
}
