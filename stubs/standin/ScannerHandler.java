/*
 * Stand-in for the broker's server (not the real one): market scans ("SC", see
 * control.ScannerMessage). A scan ranks the contracts of the data file of the asked security type
 * (all types without one), at the asked location ("STK.NYSE": the type at that exchange; all without
 * one), by their change since the close now: TOP_PERC_GAIN the largest rise
 * first, TOP_PERC_LOSE the largest fall first; MAX_RESULTS cuts the list. The scan can also come as
 * one text "SCAN [TYPE]" (RAW_STRING). REQUEST_TYPE 0 ends a scan and is answered empty.
 */
package standin;

import columns.ColumnIds;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScannerHandler implements MessageHandler {
    public static final String TYPE = "SC";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        Integer requestType = FieldDefs.REQUEST_TYPE.get(message);
        String scan = FieldDefs.SCAN_TYPE.get(message);
        String secType = FieldDefs.SEC_TYPE.get(message);
        String raw = FieldDefs.RAW_STRING.get(message);
        if (raw != null) {
            String[] words = raw.trim().split("\\s+");
            scan = words[0];
            secType = words.length > 1 ? words[1] : null;
        }
        Reply reply = new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message));
        try {
            if (requestType != null && requestType == 0) {
                session.send(reply.put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("total", 0).toString()));
                return;
            }
            int direction = "TOP_PERC_GAIN".equals(scan) ? -1 : "TOP_PERC_LOSE".equals(scan) ? 1 : 0;
            if (direction == 0) {
                session.reject(message, "Unknown scan " + scan);
                return;
            }
            session.send(reply.put(FieldDefs.JSON_PAYLOAD, scan(session.server.market, secType, FieldDefs.EXCHANGE.get(message),
                    direction, FieldDefs.MAX_RESULTS.get(message)).toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    /** The ranked rows; direction -1 puts the largest change first, 1 the smallest. */
    public static JSONObject scan(Market market, String secType, String location, int direction, Integer max) throws JSONException {
        long now = System.currentTimeMillis();
        List<Market.Contract> found = new ArrayList<>();
        for (Market.Contract c : market.contracts.values()) {
            if ((secType == null || secType.equals(c.secType)) && (location == null || location.isEmpty() || location.equals(c.secType + "." + c.exchange))) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingDouble((Market.Contract c) -> direction * (market.last(c, now) - c.basePrice) / c.basePrice));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < found.size() && (max == null || i < max); i++) {
            Market.Contract c = found.get(i);
            rows.put(new JSONObject().put("serverId", "scan" + (i + 1)).put("conidEx", c.conidEx).put("symbol", c.symbol));
        }
        return new JSONObject().put("total", found.size()).put("rows", rows)
                .put("columns", new JSONArray().put(ColumnIds.LAST).put(ColumnIds.CHANGE_PERCENT));
    }
}
