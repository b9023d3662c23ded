/*
 * Stand-in for the broker's server (not the real one): the calendar spreads of a future ("FS", JSON
 * {conid, exchange?}, see spreadsub.FutureSpreadSubscription). The spreads are every pair of the
 * futures of the data file with the future's symbol on the exchange asked (the future's own when
 * the data has no future on it), the nearer expiry first: {exchange, spreads: [{conid, conidEx,
 * name, lDesc, rDesc, lDate, rDate}]}, the legs' month and expiry (yyyyMMdd). Each spread becomes a
 * contract of the market (security type BAG, priced at the far leg's price less the near one's)
 * under a conid made from its legs' conids, so the same spread gets the same conid again. {error}
 * for a contract that is not a future.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FutureSpreadHandler implements MessageHandler {
    public static final String TYPE = "FS";

    private final Market market;

    public FutureSpreadHandler(Market market) {
        this.market = market;
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, answer(request).toString()));
        } catch (JSONException e) {
            session.reject(message, "bad future spread request: " + e.getMessage());
        }
    }

    JSONObject answer(JSONObject request) throws JSONException {
        Market.Contract future = market.contract(request.optString("conid"));
        if (future == null || !"FUT".equals(future.secType) || future.expiry == null) {
            return new JSONObject().put("error", "No future " + request.optString("conid"));
        }
        String exchange = futures(future.symbol, request.optString("exchange")).isEmpty() ? future.exchange : request.optString("exchange");
        List<Market.Contract> legs = futures(future.symbol, exchange);
        legs.sort(Comparator.comparing(c -> c.expiry));
        JSONArray spreads = new JSONArray();
        for (int i = 0; i < legs.size(); i++) {
            for (int j = i + 1; j < legs.size(); j++) {
                Market.Contract spread = spread(legs.get(i), legs.get(j));
                spreads.put(new JSONObject().put("conid", spread.conidEx).put("conidEx", spread.conidEx + "@" + exchange)
                        .put("name", "").put("lDesc", month(legs.get(i))).put("rDesc", month(legs.get(j)))
                        .put("lDate", legs.get(i).expiry).put("rDate", legs.get(j).expiry));
            }
        }
        return new JSONObject().put("exchange", exchange).put("spreads", spreads);
    }

    private List<Market.Contract> futures(String symbol, String exchange) {
        List<Market.Contract> out = new ArrayList<>();
        synchronized (market.contracts) {
            for (Market.Contract c : market.contracts.values()) {
                if ("FUT".equals(c.secType) && c.symbol.equals(symbol) && c.exchange.equals(exchange) && c.expiry != null) {
                    out.add(c);
                }
            }
        }
        return out;
    }

    private static String month(Market.Contract c) {
        return new DateFormatSymbols(Locale.US).getMonths()[Integer.parseInt(c.expiry.substring(4, 6)) - 1];
    }

    /** The spread of two legs as a contract of the market (made once). */
    private Market.Contract spread(Market.Contract near, Market.Contract far) {
        String conid = String.valueOf(Math.abs((near.conidEx + "-" + far.conidEx).hashCode()) % 1_000_000_000);
        synchronized (market.contracts) {
            Market.Contract known = market.contracts.get(conid);
            if (known != null) {
                return known;
            }
            Market.Contract spread = new Market.Contract(new String[]{conid, near.symbol, "BAG", near.exchange, near.currency,
                    near.symbol + " " + month(near).substring(0, 3).toUpperCase(Locale.US) + "-" + month(far).substring(0, 3).toUpperCase(Locale.US)
                            + " calendar spread", String.valueOf(far.basePrice - near.basePrice), String.valueOf(near.tick),
                    String.valueOf(near.multiplier), ""});
            market.contracts.put(conid, spread);
            return spread;
        }
    }
}
