/*
 * Stand-in for the broker's server (not the real one): what can be scanned ("SP", see
 * scanner.ScannerParamsMessage): the scan types the scanner (ScannerHandler) ranks by, the security
 * types of the data file's contracts as instruments, and as locations each instrument's exchanges
 * ("STK.NASDAQ"). REQUEST_TYPE 1 also gives each scan type its filters: none, as the scans take none.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScannerParamsHandler implements MessageHandler {
    public static final String TYPE = "SP";

    /** The scans ScannerHandler runs: code, name. */
    private static final String[][] SCAN_TYPES = {{"TOP_PERC_GAIN", "Top % gainers"}, {"TOP_PERC_LOSE", "Top % losers"}};

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        Integer requestType = FieldDefs.REQUEST_TYPE.get(message);
        try {
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, params(session.server.market, requestType != null && requestType == 1).toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public static JSONObject params(Market market, boolean withFilters) throws JSONException {
        Set<String> instruments = new LinkedHashSet<>();
        Set<String> places = new LinkedHashSet<>();
        for (Market.Contract c : market.contracts.values()) {
            instruments.add(c.secType);
            places.add(c.secType + "." + c.exchange);
        }
        JSONArray scanTypes = new JSONArray();
        for (String[] scan : SCAN_TYPES) {
            JSONObject type = new JSONObject().put("code", scan[0]).put("name", scan[1]);
            if (withFilters) {
                type.put("filters", new JSONArray());
            }
            scanTypes.put(type);
        }
        JSONArray instrumentsJson = new JSONArray();
        for (String instrument : instruments) {
            instrumentsJson.put(new JSONObject().put("code", instrument).put("name", instrument));
        }
        JSONArray locations = new JSONArray();
        for (String place : places) {
            locations.put(new JSONObject().put("code", place).put("name", place.substring(place.indexOf('.') + 1))
                    .put("instrument", place.substring(0, place.indexOf('.'))));
        }
        return new JSONObject().put("scanTypes", scanTypes).put("instruments", instrumentsJson).put("locations", locations);
    }
}
