/*
 * Stand-in for the broker's server (not the real one): the trade history service ("AGG_TRADES", JSON
 * payload, see ws.services.AggTradeDataService). "trades" answers the session account's fills between
 * "from" and "to" (milliseconds) summed per order: one aggregated trade an order (id "A" and the order
 * id) with its first execution id, side, summed quantity, average price, the contract, the order's
 * status and the time of its last fill in the range. "details" answers one aggregated trade (by
 * "aggTradeId", or by "tradeId", an execution id) with the market's bid and ask now, the contract's
 * description and the execution id. Only the fields the request names are put in.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AggTradesHandler implements MessageHandler {
    public static final String TYPE = "AGG_TRADES";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String account = OrderFields.account(session, null);
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            Set<String> fields = fields(request);
            JSONObject answer = new JSONObject().put("account", account);
            String action = request.optString("action");
            if ("trades".equals(action)) {
                JSONArray trades = new JSONArray();
                for (List<OrderDesk.Trade> fills : byOrder(session, account, request.optLong("from"), request.optLong("to", Long.MAX_VALUE)).values()) {
                    trades.put(trade(fills, fields));
                }
                answer.put("trades", trades).put("hasMore", false).put("eof", true).put("historical", false)
                        .put("pnlBaseCurrency", "USD");
            } else if ("details".equals(action)) {
                List<OrderDesk.Trade> fills = find(session, account, request.optString("aggTradeId", null), request.optString("tradeId", null));
                if (fills == null) {
                    session.reject(message, "No such trade");
                    return;
                }
                answer.put("details", details(session, fills, fields));
            } else {
                session.reject(message, "Unknown action " + action);
                return;
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, answer.toString()));
        } catch (JSONException e) {
            session.reject(message, "bad AGG_TRADES request: " + e.getMessage());
        }
    }

    private static Set<String> fields(JSONObject request) {
        Set<String> fields = new HashSet<>();
        JSONArray array = request.optJSONArray("fields");
        for (int i = 0; array != null && i < array.length(); i++) {
            fields.add(array.optString(i));
        }
        return fields;
    }

    /** The account's fills in the range, by order, in the order they were made. */
    private static Map<Long, List<OrderDesk.Trade>> byOrder(ClientSession session, String account, long from, long to) {
        Map<Long, List<OrderDesk.Trade>> out = new LinkedHashMap<>();
        for (OrderDesk.Trade t : session.server.desk.trades(account)) {
            if (t.time >= from && t.time <= to) {
                out.computeIfAbsent(t.order.id, id -> new ArrayList<>()).add(t);
            }
        }
        return out;
    }

    private static List<OrderDesk.Trade> find(ClientSession session, String account, String aggTradeId, String execId) {
        for (List<OrderDesk.Trade> fills : byOrder(session, account, 0, Long.MAX_VALUE).values()) {
            if (("A" + fills.get(0).order.id).equals(aggTradeId)) {
                return fills;
            }
            for (OrderDesk.Trade t : fills) {
                if (t.execId.equals(execId)) {
                    return fills;
                }
            }
        }
        return null;
    }

    private static JSONObject trade(List<OrderDesk.Trade> fills, Set<String> fields) throws JSONException {
        OrderDesk.Order o = fills.get(0).order;
        double quantity = 0;
        double value = 0;
        for (OrderDesk.Trade t : fills) {
            quantity += t.quantity;
            value += t.quantity * t.price;
        }
        JSONObject all = new JSONObject()
                .put("aggTradeId", "A" + o.id).put("tradeId", fills.get(0).execId).put("orderId", o.id)
                .put("conid", o.contract.conidEx).put("symbol", o.contract.symbol).put("description", o.contract.description)
                .put("info", (o.isBuy() ? "Bought " : "Sold ") + OrderDesk.format(quantity) + " @ " + (quantity > 0 ? o.contract.round(value / quantity) : 0))
                .put("secType", o.contract.secType)
                .put("assetClass", o.contract.secType).put("side", o.isBuy() ? "B" : "S").put("orderType", o.orderType)
                .put("quantity", quantity).put("filledQuantity", OrderDesk.format(o.filled))
                .put("totalQuantity", OrderDesk.format(o.quantity)).put("shares", OrderDesk.format(quantity))
                .put("totalShares", quantity * o.contract.multiplier).put("price", quantity > 0 ? o.contract.round(value / quantity) : 0)
                .put("currency", o.contract.currency).put("exchange", o.contract.exchange).put("status", o.status)
                .put("time", fills.get(fills.size() - 1).time);
        return only(all, fields);
    }

    private static JSONObject details(ClientSession session, List<OrderDesk.Trade> fills, Set<String> fields) throws JSONException {
        OrderDesk.Order o = fills.get(0).order;
        long now = System.currentTimeMillis();
        JSONObject all = new JSONObject()
                .put("bid", String.valueOf(session.server.market.bid(o.contract, now)))
                .put("ask", String.valueOf(session.server.market.ask(o.contract, now)))
                .put("description", o.contract.description).put("executionId", fills.get(0).execId)
                .put("multiLeg", false).put("liquidation", false);
        return only(all, fields);
    }

    /** The values of the named fields (all of them when the request names none). */
    private static JSONObject only(JSONObject all, Set<String> fields) throws JSONException {
        if (fields.isEmpty()) {
            return all;
        }
        JSONObject out = new JSONObject();
        for (String key : fields) {
            if (all.has(key)) {
                out.put(key, all.get(key));
            }
        }
        return out;
    }
}
