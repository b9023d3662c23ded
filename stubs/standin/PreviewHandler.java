/*
 * Stand-in for the broker's server (not the real one): the what-if of an order ("P", see
 * preview.OrderPreviewResult). The order is checked as for placing it; its impact is computed from
 * the current price: the amount (size x price x multiplier), a commission of 0.005 a share, at
 * least 1.00 (0.85 a contract for futures, 2.00 for forex), the total (a buy's cost, a sell's proceeds), and the margin (25% of the amount for
 * stocks, 5% for futures and forex), also as the lines the ticket shows (upper: amount and
 * commission, lower: margins). Nothing is placed.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PreviewHandler implements MessageHandler {
    public static final String TYPE = "P";

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            answer(session, message);
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public void answer(ClientSession session, ServerMessage message) throws IOException, JSONException {
        List<OrderFields> orders = OrderFields.read(message);
        OrderDesk desk = session.server.desk;
        long now = System.currentTimeMillis();
        if (orders.isEmpty()) {
            session.reject(message, "No order to preview");
            return;
        }
        OrderFields f = orders.get(0);
        Market.Contract c = desk.market.contract(f.conidEx);
        double price = c == null ? 0 : "B".equals(f.side) ? desk.market.ask(c, now) : desk.market.bid(c, now);
        double shares = c == null ? 0 : f.shares(f.limitPrice != null ? f.limitPrice : price, c.multiplier);
        String error = desk.check(c, f.side, shares, f.orderType, f.limitPrice, f.auxPrice);
        if (error == null && OrderFields.account(session, f.account) == null) {
            error = "Unknown account " + f.account;
        }
        if (error != null) {
            session.reject(message, error);
            return;
        }
        session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                .put(FieldDefs.JSON_PAYLOAD, impact(c, shares, f.limitPrice != null ? f.limitPrice : price, f.side).toString()));
    }

    public static JSONObject impact(Market.Contract c, double shares, double price, String side) throws JSONException {
        double amount = shares * price * c.multiplier;
        double commission;
        double margin;
        if ("FUT".equals(c.secType)) {
            commission = 0.85 * shares;
            margin = 0.05;
        } else if ("CASH".equals(c.secType)) {
            commission = 2.00;
            margin = 0.05;
        } else {
            commission = Math.max(1.00, 0.005 * shares);
            margin = 0.25;
        }
        String ccy = " " + c.currency;
        return new JSONObject()
                .put("amount", money(amount))
                .put("commission", money(commission))
                .put("total", money("B".equals(side) ? amount + commission : amount - commission))
                .put("initMargin", money(amount * margin))
                .put("maintMargin", money(amount * margin))
                .put("currency", c.currency)
                .put("upper", new JSONObject()
                        .put("primary", new JSONArray().put(new JSONObject().put("html", "Amount " + money(amount) + ccy)))
                        .put("secondary", new JSONArray().put(new JSONObject().put("text", "Commission")
                                .put("html", money(commission) + ccy))))
                .put("lower", new JSONObject()
                        .put("primary", new JSONArray().put(new JSONObject().put("html", "Initial margin " + money(amount * margin) + ccy)))
                        .put("secondary", new JSONArray().put(new JSONObject().put("text", "Maintenance margin")
                                .put("html", money(amount * margin) + ccy))));
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
