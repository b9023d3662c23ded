/*
 * Stand-in for the broker's server (not the real one): the order rules of a contract ("R", see
 * orders.OrderTypeMessage), computed from the contract: the order types and times in force its
 * security type allows, its price rule and tick, its size rules, the account, and defaults for a
 * new order (a limit order at the current bid for a buy, the ask for a sell).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RulesHandler implements MessageHandler {
    public static final String TYPE = "R";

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
        String account = OrderFields.account(session, FieldDefs.ACCOUNT.get(message));
        String side = FieldDefs.SIDE.get(message);
        session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                .put(FieldDefs.JSON_PAYLOAD, rules(session, market, c, account != null ? account : session.account,
                        "S".equals(side), System.currentTimeMillis()).toString()));
    }

    /** The order types a security type allows (after "/" their flags); also a record's ORDER_TYPES. */
    public static java.util.List<String> orderTypes(String secType) {
        if ("STK".equals(secType)) {
            return java.util.Arrays.asList("MKT/c,e", "LMT/c,e", "STP/e", "STP LMT/e", "MOC");
        }
        return "CASH".equals(secType) ? java.util.Arrays.asList("MKT/c", "LMT/c") : java.util.Arrays.asList("MKT", "LMT", "STP", "STP LMT");
    }

    public static JSONObject rules(ClientSession session, Market market, Market.Contract c, String account, boolean sell,
                                   long now) throws JSONException {
        boolean stock = "STK".equals(c.secType);
        JSONArray types = new JSONArray(orderTypes(c.secType));
        JSONArray tifs = new JSONArray().put("DAY/o").put("GTC/o");
        if (stock) {
            tifs.put("IOC");
        }
        JSONArray accounts = new JSONArray();
        for (UserData.Account a : session.user.accounts(session.paper)) {
            accounts.put(a.code);
        }
        double price = sell ? market.ask(c, now) : market.bid(c, now);
        return new JSONObject()
                .put("conidEx", c.conidEx)
                .put("symbol", c.symbol)
                .put("title", c.symbol + " " + c.exchange)
                .put("secType", c.secType)
                .put("currency", c.currency)
                .put("account", account)
                .put("accounts", accounts)
                .put("priceRule", new JSONObject().put("type", 1).put("value", Integer.toString(c.decimals())))
                .put("priceIncrement", c.tick)
                .put("orderTypes", types)
                .put("tifs", tifs)
                .put("defaults", new JSONObject().put("orderType", "LMT").put("tif", "DAY")
                        .put("quantity", stock ? 100 : 1).put("limitPrice", price))
                .put("size", new JSONObject().put("decimals", 0).put("increment", stock ? 100 : 1)
                        .put("suffix", stock ? "shares" : "").put("max", 1000000))
                .put("limits", new JSONObject().put("maxQuantity", 1000000).put("currency", c.currency))
                .put("orderRules", new JSONObject().put("account", account).put("previewRequired", false)
                        .put("defaultPreset", new JSONObject().put("limitPrice", price)
                                .put("profitTaker", new JSONObject().put("limitPrice", c.round(price * (sell ? 0.95 : 1.05))))
                                .put("stopLoss", new JSONObject().put("stopPrice", c.round(price * (sell ? 1.05 : 0.95))))));
    }
}
