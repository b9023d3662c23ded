/*
 * Stand-in for the broker's server (not the real one): closing currency balances into the account's
 * base currency ("FXC", JSON {"action", "account", "currencies": [...]}, see
 * atws.activity.fxconversion.ConfigMenuProvider). Each currency's balance (AccountDataHandler's cash)
 * is converted through the currency pair that the market knows (X.BASE sold at its bid, or BASE.X
 * bought at its ask) as a market order:
 *  - "preview" answers ACCOUNT, CURRENCIES ("FROM;TO" for one currency) and PREVIEW_JSON:
 *    {"account_contracts": [{"account", "contracts": [{amount_from, amount_to, currency_from,
 *    currency_to}]}], "commissions": [{currency, value}], "total": [{currency, value}], "order_type",
 *    "routing"}, with a commission of 2.00 in the base currency an order and the total the sum of
 *    the converted amounts less the commissions;
 *  - "place" places those orders on the order desk (they fill at once) and answers with no error.
 * A currency without a balance, the base currency itself or one without a pair is refused.
 * The converter screen's actions (JSON {"action", ...} too): "currencies" answers every currency of a
 * CASH pair; "rate" ({"from", "to"}) the pair's base, quote, bid, ask and conidEx now; "convert"
 * ({"account", "from", "to", "amount"}) places a market order of the pair that turns amount of FROM
 * into TO (refused beyond the FROM balance) and answers the amounts moved.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FxConversionHandler implements MessageHandler {
    public static final String TYPE = "FXC";
    public static final double COMMISSION = 2.00;

    private final AccountDataHandler accountData;

    public FxConversionHandler(AccountDataHandler accountData) {
        this.accountData = accountData;
    }

    /** One currency's conversion: the pair's order and the amounts it moves. */
    private static final class Conversion {
        final String currency;
        final Market.Contract pair;
        final String side;
        final double quantity;
        final double amountFrom;
        final double amountTo;

        Conversion(String currency, Market.Contract pair, String side, double quantity, double amountFrom, double amountTo) {
            this.currency = currency;
            this.pair = pair;
            this.side = side;
            this.quantity = quantity;
            this.amountFrom = amountFrom;
            this.amountTo = amountTo;
        }
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject params = new JSONObject(FieldDefs.JSON_PAYLOAD.get(message));
            String converterAction = params.optString("action");
            if ("currencies".equals(converterAction) || "rate".equals(converterAction) || "convert".equals(converterAction)) {
                converter(session, message, params, converterAction);
                return;
            }
            String account = OrderFields.account(session, params.optString("account", null));
            String base = account != null ? accountData.baseCurrency(account) : null;
            if (base == null) {
                session.reject(message, "Unknown account " + params.optString("account", null));
                return;
            }
            List<Conversion> conversions = new ArrayList<>();
            JSONArray currencies = params.optJSONArray("currencies");
            long now = System.currentTimeMillis();
            for (int i = 0; currencies != null && i < currencies.length(); i++) {
                String error = convert(session, account, base, currencies.getString(i), now, conversions);
                if (error != null) {
                    session.reject(message, error);
                    return;
                }
            }
            if (conversions.isEmpty()) {
                session.reject(message, "No currency to close");
                return;
            }
            String action = params.optString("action");
            Reply reply = new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.ACCOUNT, account);
            if ("preview".equals(action)) {
                if (conversions.size() == 1) {
                    reply.put(FieldDefs.CURRENCIES, conversions.get(0).currency + ";" + base);
                }
                session.send(reply.put(FieldDefs.PREVIEW_JSON, preview(account, base, conversions).toString()));
            } else if ("place".equals(action)) {
                for (Conversion c : conversions) {
                    OrderDesk.Order o = new OrderDesk.Order(session.server.desk.newOrderId(), account, c.pair);
                    o.side = c.side;
                    o.quantity = c.quantity;
                    o.orderType = "MKT";
                    o.tif = "DAY";
                    o.orderRef = params.optString("origin", null);
                    session.server.log("currency conversion " + o.id + ": " + o.side + " " + o.quantity + " " + c.pair.symbol);
                    session.server.desk.place(o, now);
                }
                session.send(reply);
            } else {
                session.reject(message, "No currency conversion action " + action);
            }
        } catch (JSONException | RuntimeException e) {
            session.reject(message, "Bad currency conversion request: " + e.getMessage());
        }
    }

    /**
     * The converter's actions: "currencies" (every currency of a CASH pair), "rate" (the FROM/TO pair's bid
     * and ask now) and "convert" (the amount of FROM into TO through the pair, as a market order that fills).
     */
    private void converter(ClientSession session, ServerMessage message, JSONObject params, String action) throws IOException, JSONException {
        Market market = session.server.market;
        long now = System.currentTimeMillis();
        Reply reply = new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message));
        if ("currencies".equals(action)) {
            java.util.TreeSet<String> codes = new java.util.TreeSet<>();
            for (Market.Contract c : market.contracts.values()) {
                if ("CASH".equals(c.secType) && c.symbol.indexOf('.') > 0) {
                    codes.add(c.symbol.substring(0, c.symbol.indexOf('.')));
                    codes.add(c.symbol.substring(c.symbol.indexOf('.') + 1));
                }
            }
            session.send(reply.put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("currencies", new JSONArray(codes)).toString()));
            return;
        }
        String from = params.optString("from");
        String to = params.optString("to");
        Market.Contract pair = null;
        boolean fromIsBase = false;
        for (Market.Contract c : market.contracts.values()) {
            if ("CASH".equals(c.secType) && (c.symbol.equals(from + "." + to) || c.symbol.equals(to + "." + from))) {
                pair = c;
                fromIsBase = c.symbol.equals(from + "." + to);
            }
        }
        if (pair == null) {
            session.reject(message, "No market to convert " + from + " into " + to);
            return;
        }
        double bid = market.bid(pair, now);
        double ask = market.ask(pair, now);
        if ("rate".equals(action)) {
            String[] codes = pair.symbol.split("\\.");
            session.send(reply.put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("base", codes[0]).put("quote", codes[1])
                    .put("bid", bid).put("ask", ask).put("conidEx", pair.conidEx).toString()));
            return;
        }
        String account = OrderFields.account(session, params.optString("account", null));
        if (account == null) {
            session.reject(message, "Unknown account " + params.optString("account", null));
            return;
        }
        double amount = params.optDouble("amount");
        Double balance = accountData.cash(session, account).get(from);
        if (Double.isNaN(amount) || amount <= 0) {
            session.reject(message, "No amount to convert");
            return;
        }
        if (balance == null || balance + 0.005 < amount) {
            session.reject(message, "Not enough " + from + " to convert " + money(amount));
            return;
        }
        // FROM.TO: FROM is sold at the bid; TO.FROM: TO is bought with FROM at the ask
        OrderDesk.Order o = new OrderDesk.Order(session.server.desk.newOrderId(), account, pair);
        o.side = fromIsBase ? "S" : "B";
        o.quantity = fromIsBase ? amount : amount / ask;
        o.orderType = "MKT";
        o.tif = "DAY";
        o.orderRef = params.optString("origin", null);
        double received = fromIsBase ? amount * bid : amount / ask;
        session.server.log("currency conversion " + o.id + ": " + o.side + " " + o.quantity + " " + pair.symbol);
        session.server.desk.place(o, now);
        session.send(reply.put(FieldDefs.JSON_PAYLOAD, new JSONObject().put("orderId", o.id).put("from", from).put("to", to)
                .put("amountFrom", money(amount)).put("amountTo", money(received)).toString()));
    }

    /** Adds the conversion of currency's balance into base, or says why there is none. */
    private String convert(ClientSession session, String account, String base, String currency, long now, List<Conversion> out) {
        Double balance = accountData.cash(session, account).get(currency);
        if (currency.equals(base)) {
            return currency + " is the account's base currency";
        }
        if (balance == null || Math.abs(balance) < 0.005) {
            return "No " + currency + " balance to close";
        }
        Market market = session.server.market;
        for (Market.Contract c : market.contracts.values()) {
            if (!"CASH".equals(c.secType)) {
                continue;
            }
            if (c.symbol.equals(currency + "." + base)) {
                // a long balance is sold for base at the bid, a short one bought back at the ask
                boolean sell = balance > 0;
                double rate = sell ? market.bid(c, now) : market.ask(c, now);
                double size = Math.abs(balance);
                out.add(new Conversion(currency, c, sell ? "S" : "B", size, balance, (sell ? 1 : -1) * size * rate));
                return null;
            }
            if (c.symbol.equals(base + "." + currency)) {
                // base.currency: a long balance buys base (currency / ask), a short one sells it
                boolean buy = balance > 0;
                double rate = buy ? market.ask(c, now) : market.bid(c, now);
                double size = Math.abs(balance) / rate;
                out.add(new Conversion(currency, c, buy ? "B" : "S", size, balance, (buy ? 1 : -1) * size));
                return null;
            }
        }
        return "No market to convert " + currency + " into " + base;
    }

    private static JSONObject preview(String account, String base, List<Conversion> conversions) throws JSONException {
        JSONArray contracts = new JSONArray();
        double total = 0;
        for (Conversion c : conversions) {
            contracts.put(new JSONObject().put("amount_from", money(c.amountFrom)).put("amount_to", money(c.amountTo))
                    .put("currency_from", c.currency).put("currency_to", base));
            total += c.amountTo;
        }
        double commission = COMMISSION * conversions.size();
        return new JSONObject()
                .put("account_contracts", new JSONArray().put(new JSONObject().put("account", account).put("contracts", contracts)))
                .put("commissions", new JSONArray().put(new JSONObject().put("currency", base).put("value", money(commission))))
                .put("total", new JSONArray().put(new JSONObject().put("currency", base).put("value", money(total - commission))))
                .put("order_type", "MKT")
                .put("routing", conversions.get(0).pair.exchange);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
