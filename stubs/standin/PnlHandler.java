/*
 * Stand-in for the broker's server (not the real one): the P&L computation of a position ("PNL":
 * ID, EXCHANGE, SYMBOL, TRADING_CLASS; see contract.RequestFactory). The contract is the market's
 * one with the symbol (on the exchange when one of that symbol trades there); the position is the
 * one the order desk's fills made in the session's account. The answer echoes ID with
 * JSON_PAYLOAD, the rows contract.CriteriaFlowItem reads: a header, the position (quantity at its
 * average cost), then the position's P&L if the price moved by -10%, -5%, 0, +5% and +10% from the
 * last price (the unchanged row highlighted). An unknown symbol is refused with an error text.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PnlHandler implements MessageHandler {
    public static final String TYPE = "PNL";
    static final double[] MOVES = {-0.10, -0.05, 0, 0.05, 0.10};

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            answer(session, message);
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public void answer(ClientSession session, ServerMessage message) throws IOException, JSONException {
        String symbol = FieldDefs.SYMBOL.get(message);
        String exchange = FieldDefs.EXCHANGE.get(message);
        Market.Contract contract = null;
        for (Market.Contract c : session.server.market.contracts.values()) {
            if (c.symbol.equals(symbol) && (contract == null || c.exchange.equals(exchange))) {
                contract = c;
            }
        }
        if (contract == null) {
            session.reject(message, "Unknown symbol " + symbol);
            return;
        }
        String account = OrderFields.account(session, null);
        OrderDesk.Position position = account != null ? session.server.desk.positions(account).get(contract.conidEx) : null;
        double quantity = position != null ? position.quantity : 0;
        double avgCost = position != null ? position.avgCost : 0;
        double last = session.server.market.last(contract, System.currentTimeMillis());
        JSONArray rows = new JSONArray();
        rows.put(row(contract.symbol + " " + contract.exchange, null, null, true, false));
        rows.put(row("Position", OrderDesk.format(quantity), money(avgCost), false, false));
        for (double move : MOVES) {
            double price = last * (1 + move);
            double pnl = quantity * (price - avgCost) * contract.multiplier;
            rows.put(row(String.format(Locale.US, "%+.0f%%", move * 100), money(price), money(pnl), false, move == 0));
        }
        session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, rows.toString()));
    }

    private static JSONObject row(String title, String detail, String second, boolean header, boolean highlighted) throws JSONException {
        JSONObject row = new JSONObject().put("title", title).put("header", header).put("highlighted", highlighted);
        if (detail != null) {
            row.put("detail", detail);
        }
        if (second != null) {
            row.put("second", second);
        }
        return row;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
