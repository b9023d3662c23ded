/*
 * Stand-in for the broker's server (not the real one): an account's portfolio ("PF", see
 * portfolio.PortfolioMessage and uportfolio.UPortfolio.requestData). The answer, under the
 * request's ID, is a JSON payload: the positions the fills of the order desk made (quantity, price
 * now, market value, average cost, unrealized P&L; the price again as the position's LAST and the P&L as its
 * record's display text, which the position row's last and unrealized P&L cells read), and with ROW_TYPES the account's totals as a
 * "partition" (market value, unrealized and realized P&L summed over the positions); row types that ask for
 * the cash (RowTypeFlags' third flag, CASH) get the account's cash by currency (AccountDataHandler's: its amount
 * and whether it is the base currency) as "cash". A request
 * subscribes: the answer is sent again each second with the values of the moving prices and the
 * fills since (a later request for the same portfolio of the session takes its place; a closed
 * session's end). REQUEST_TYPE 0 gets an empty answer. A request filtered for the option exercise list (an "OE=" tag in PORTFOLIO_FILTER)
 * gets the option positions alone. An option position says whether it can be exercised (held long), how many
 * contracts may be (the long quantity) and the parameters of its exercise page (conidex, account, quantity). Each answer also carries the account's "summary": its count of fills, of working
 * orders and of option positions (the portfolio screen's tab counters).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortfolioHandler implements MessageHandler {
    public static final String TYPE = "PF";

    /** The subscribed requests by session and portfolio (account, totals or not, filter). */
    private final Map<String, Object[]> subscriptions = new ConcurrentHashMap<>();

    /** Starts sending each subscription's answer again every second. */
    public void start(StandInServer server) {
        Thread pusher = new Thread(() -> {
            while (!server.serverSocket.isClosed()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                for (Map.Entry<String, Object[]> e : subscriptions.entrySet()) {
                    ClientSession session = (ClientSession) e.getValue()[0];
                    try {
                        if (session.socket.isClosed()) {
                            subscriptions.remove(e.getKey());
                        } else {
                            answer(session, (ServerMessage) e.getValue()[1]);
                        }
                    } catch (IOException | JSONException ex) {
                        subscriptions.remove(e.getKey());
                    }
                }
            }
        }, "standin portfolio");
        pusher.setDaemon(true);
        pusher.start();
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            answer(session, message);
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    public void answer(ClientSession session, ServerMessage message) throws IOException, JSONException {
        Reply reply = new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message));
        if (Integer.valueOf(0).equals(FieldDefs.REQUEST_TYPE.get(message))) {
            session.send(reply);
            return;
        }
        String account = OrderFields.account(session, FieldDefs.ACCOUNT.get(message));
        if (account == null) {
            session.reject(message, "Unknown account " + FieldDefs.ACCOUNT.get(message));
            return;
        }
        long now = System.currentTimeMillis();
        JSONArray positions = new JSONArray();
        double marketValue = 0;
        double unrealized = 0;
        double realized = 0;
        int options = 0;
        Object filter = FieldDefs.PORTFOLIO_FILTER.get(message);
        boolean optionsOnly = filter != null && String.valueOf(filter).contains("OE=");
        for (OrderDesk.Position p : session.server.desk.positions(account).values()) {
            realized += p.realizedPnl;
            if (p.quantity == 0 || optionsOnly && !(p.contract instanceof Market.Option)) {
                continue;
            }
            double price = session.server.market.last(p.contract, now);
            double value = marketValue(p, price);
            double pnl = value - p.quantity * p.avgCost * p.contract.multiplier;
            options += p.contract instanceof Market.Option ? 1 : 0;
            marketValue += value;
            unrealized += pnl;
            JSONObject position = new JSONObject().put("id", p.contract.conidEx).put("conidEx", p.contract.conidEx)
                    .put("symbol", p.contract.symbol).put("position", OrderDesk.format(p.quantity))
                    .put("marketPrice", money(price)).put("marketValue", money(value))
                    .put("averageCost", money(p.avgCost)).put("unrealizedPnl", money(pnl))
                    .put("last", money(price)).put("displayText", money(pnl));
            if (p.contract instanceof Market.Option) {
                position.put("exercisable", p.quantity > 0 ? "1" : "0").put("exerciseQuantity", OrderDesk.format(Math.max(p.quantity, 0)))
                        .put("exerciseInfo", "conidex=" + p.contract.conidEx
                        + "&account=" + account + "&quantity=" + OrderDesk.format(p.quantity));
            }
            positions.put(position);
        }
        JSONObject json = new JSONObject().put("account", account).put("positions", positions)
                .put("summary", new JSONObject().put("trades", session.server.desk.trades(account).size())
                        .put("orders", session.server.desk.working(account).size()).put("options", options));
        String rowTypes = String.valueOf(FieldDefs.ROW_TYPES.get(message)).replace(",", "");
        AccountDataHandler accountData = (AccountDataHandler) session.server.handlers.get(AccountDataHandler.TYPE);
        if (rowTypes.length() > 2 && rowTypes.charAt(2) == '1' && accountData.baseCurrency(account) != null) {
            for (Map.Entry<String, Double> cash : accountData.cash(session, account).entrySet()) {
                json.append("cash", new JSONObject().put("currency", cash.getKey()).put("position", money(cash.getValue()))
                        .put("base", cash.getKey().equals(accountData.baseCurrency(account))));
            }
        }
        if (FieldDefs.ROW_TYPES.get(message) != null) {
            json.put("partition", new JSONObject().put("MARKET_VALUE", money(marketValue))
                    .put("UNREALIZED_PNL", money(unrealized)).put("REALIZED_PNL", money(realized)));
        }
        session.send(reply.put(FieldDefs.JSON_PAYLOAD, json.toString()));
        subscriptions.put(System.identityHashCode(session) + "/" + account + "/" + (FieldDefs.ROW_TYPES.get(message) != null) + "/" + filter,
                new Object[] {session, message});
    }

    /** A position's market value at a price: its quantity times the price times the contract's multiplier. */
    public static double marketValue(OrderDesk.Position p, double price) {
        return p.quantity * price * p.contract.multiplier;
    }

    public static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
