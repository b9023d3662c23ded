/*
 * Stand-in for the broker's server (not the real one): how likely a contract's price is to reach
 * each asked price before a deadline ("PP", see trading.ListMessage). With the price moving up to
 * SWING of its base over a cycle, a price within reach gets exp(-distance / reach), where the
 * reach grows with the square root of the time left (in cycles); beyond the swing it is 0.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProbabilityHandler implements MessageHandler {
    public static final String TYPE = "PP";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            answer(session, message);
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public void answer(ClientSession session, ServerMessage message) throws IOException, JSONException {
        Market market = session.server.market;
        Market.Contract c = market.contract(FieldDefs.CONID_EX.get(message));
        if (c == null) {
            session.reject(message, "Unknown contract " + FieldDefs.CONID_EX.get(message));
            return;
        }
        long now = System.currentTimeMillis();
        Long deadline = FieldDefs.DEADLINE.get(message);
        double cycles = Math.max(0, (deadline != null ? deadline : now) - now) / (double) Market.CYCLE_MS;
        double last = market.last(c, now);
        double reach = c.basePrice * Market.SWING * Math.sqrt(Math.max(cycles, 0.01));
        JSONArray out = new JSONArray();
        String prices = FieldDefs.PRICES.get(message);
        for (String p : prices != null ? prices.split(",") : new String[0]) {
            double target = Double.parseDouble(p);
            double distance = Math.abs(target - last);
            double probability = distance > 2 * c.basePrice * Market.SWING ? 0 : Math.exp(-distance / reach);
            out.put(new JSONObject().put("price", target).put("probability", Math.round(probability * 1000) / 1000.0));
        }
        session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                .put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("probabilities", out).toString()));
    }
}
