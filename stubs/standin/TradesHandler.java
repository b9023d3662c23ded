/*
 * Stand-in for the broker's server (not the real one): an account's trades ("TR", see
 * amc.datamodel.trades.TradesMessage). The answer, under the request's ID, is a JSON payload with
 * one object a fill the order desk made for the account: its execution id, side, quantity and price,
 * the contract, the order it filled (id, total and filled quantity, status) and its time, with the
 * names tradedata.TradeData reads. It answers once per request; a client asks again to refresh.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TradesHandler implements MessageHandler {
    public static final String TYPE = "TR";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String account = OrderFields.account(session, FieldDefs.ACCOUNT.get(message));
        if (account == null) {
            session.reject(message, "Unknown account " + FieldDefs.ACCOUNT.get(message));
            return;
        }
        try {
            JSONArray trades = new JSONArray();
            for (OrderDesk.Trade t : session.server.desk.trades(account)) {
                OrderDesk.Order o = t.order;
                trades.put(new JSONObject().put("execId", t.execId).put("side", o.isBuy() ? "B" : "S")
                        .put("quantity", OrderDesk.format(t.quantity)).put("price", t.price).put("time", t.time)
                        .put("symbol", o.contract.symbol).put("description", o.contract.description)
                        .put("secType", o.contract.secType).put("conid", o.contract.conidEx)
                        .put("exchange", o.contract.exchange).put("currency", o.contract.currency)
                        .put("account", account).put("orderId", String.valueOf(o.id))
                        .put("totalQuantity", OrderDesk.format(o.quantity)).put("filledQuantity", OrderDesk.format(o.filled))
                        .put("status", o.status));
            }
            JSONObject json = new JSONObject().put("account", account).put("trades", trades);
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, json.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }
}
