/*
 * Stand-in for the broker's server (not the real one): closing all positions of the session's
 * account ("CAP", JSON {mode, orderTime?, cancelTime?}, see closeallmodel.CloseAllRequests). Every
 * answer gives {mode, positions}: the number of the account's open positions. "preview" adds the
 * closing orders it would place: {orders: [{conidEx, symbol, side, quantity, orderType}]}, a market
 * order of each position's size on the other side; "submit" places them on the order desk (filled
 * at once at the current price, as every marketable order) and adds {placed}. The stand-in places
 * them when asked: it keeps no order time or cancel time. An answer with {error} refuses.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloseAllHandler implements MessageHandler {
    public static final String TYPE = "CAP";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, answer(session, request).toString()));
        } catch (JSONException e) {
            session.reject(message, "bad close-all request: " + e.getMessage());
        }
    }

    JSONObject answer(ClientSession session, JSONObject request) throws JSONException {
        String mode = request.optString("mode");
        String account = session.account;
        OrderDesk desk = session.server.desk;
        if (account == null) {
            return new JSONObject().put("mode", mode).put("error", "No account selected");
        }
        JSONArray orders = new JSONArray();
        for (Map.Entry<String, OrderDesk.Position> e : desk.positions(account).entrySet()) {
            OrderDesk.Position p = e.getValue();
            if (p.quantity != 0) {
                orders.put(new JSONObject().put("conidEx", p.contract.conidEx).put("symbol", p.contract.symbol)
                        .put("side", p.quantity > 0 ? "S" : "B").put("quantity", OrderDesk.format(Math.abs(p.quantity)))
                        .put("orderType", "MKT"));
            }
        }
        JSONObject answer = new JSONObject().put("mode", mode).put("positions", orders.length());
        switch (mode) {
            case "status":
                return answer;
            case "preview":
                return answer.put("orders", orders);
            case "submit":
                if (orders.length() == 0) {
                    return answer.put("error", "There are no positions to close");
                }
                long now = System.currentTimeMillis();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    OrderDesk.Order order = new OrderDesk.Order(desk.newOrderId(), account, desk.market.contract(o.getString("conidEx")));
                    order.side = o.getString("side");
                    order.quantity = Double.parseDouble(o.getString("quantity"));
                    order.orderType = "MKT";
                    order.tif = "DAY";
                    session.server.log("close all: order " + order.id + ": " + order.side + " " + order.quantity + " " + order.contract.symbol);
                    desk.place(order, now);
                }
                return answer.put("placed", orders.length());
            default:
                return answer.put("error", "Unknown close-all mode " + mode);
        }
    }
}
