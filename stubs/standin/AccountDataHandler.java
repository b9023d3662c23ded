/*
 * Stand-in for the broker's server (not the real one): a page of an account's data ("AD", see
 * account.AccountDataMessage; SUB_TYPE names the page). The "cash" page answers, under the request's
 * ID, the account's cash by currency as JSON: {"account", "baseCurrency", "values": {currency: amount}},
 * computed from the account's starting cash (stubs/data/cash.txt) and the order desk's fills (a buy
 * pays its value in the contract's currency, a sell receives it; a currency pair's fill also moves its
 * first currency by the size), and "converting": the currencies of the account's working currency-pair
 * orders. The "summary" page (the account
 * screen's first page) answers the account's totals in its base currency: the cash, the market value
 * of its positions at the prices now, their sum (net liquidation) and the unrealized and realized
 * P&L; cash and positions in other currencies are left out of these totals (the stand-in has no
 * exchange rates), and "labels" ({name: label}) names each total as the page shows it. Other pages
 * are refused.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountDataHandler implements MessageHandler {
    public static final String TYPE = "AD";
    public static final String CASH_PAGE = "cash";
    public static final String SUMMARY_PAGE = "summary";

    private static final JSONObject SUMMARY_LABELS = new JSONObject(Map.of("NET_LIQUIDATION", "Net Liquidation",
            "CASH_BALANCE", "Total Cash", "MARKET_VALUE", "Market Value", "UNREALIZED_PNL", "Unrealized P&L",
            "REALIZED_PNL", "Realized P&L", "CURRENCY", "Currency"));

    private final Map<String, String> baseCurrency = new HashMap<>();
    private final Map<String, Double> startingCash = new HashMap<>();
    private final Map<String, String> otherCash = new HashMap<>();

    public AccountDataHandler(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\|", -1);
            try {
                baseCurrency.put(cols[0], cols[1]);
                startingCash.put(cols[0], Double.parseDouble(cols[2]));
                otherCash.put(cols[0], cols.length > 3 ? cols[3] : "");
            } catch (RuntimeException e) {
                throw new IOException("bad cash line in " + file + ": " + line, e);
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "cash.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String account = OrderFields.account(session, FieldDefs.ACCOUNT.get(message));
        String page = FieldDefs.SUB_TYPE.get(message);
        if (account == null || !baseCurrency.containsKey(account)) {
            session.reject(message, "Unknown account " + FieldDefs.ACCOUNT.get(message));
            return;
        }
        if (!CASH_PAGE.equals(page) && !SUMMARY_PAGE.equals(page)) {
            session.reject(message, "No account data page " + page);
            return;
        }
        String base = baseCurrency.get(account);
        Map<String, Double> cash = cash(session, account);
        try {
            JSONObject values = new JSONObject();
            JSONObject json = new JSONObject().put("account", account).put("baseCurrency", base).put("values", values);
            if (SUMMARY_PAGE.equals(page)) {
                summary(session, account, base, cash.get(base), values);
                json.put("labels", SUMMARY_LABELS);
            } else {
                for (Map.Entry<String, Double> e : cash.entrySet()) {
                    values.put(e.getKey(), money(e.getValue()));
                }
                for (OrderDesk.Order o : session.server.desk.working(account)) {
                    if ("CASH".equals(o.contract.secType) && o.contract.symbol.indexOf('.') > 0) {
                        json.append("converting", o.contract.symbol.substring(0, o.contract.symbol.indexOf('.'))).append("converting", o.contract.currency);
                    }
                }
            }
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, json.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    /** The account's base currency; null for an account the data file doesn't hold. */
    public String baseCurrency(String account) {
        return baseCurrency.get(account);
    }

    /**
     * The account's cash by currency: its starting cash and the fills (a buy pays its value in the
     * contract's currency, a sell receives it; a currency pair's fill also moves its first currency
     * by the size).
     */
    public Map<String, Double> cash(ClientSession session, String account) {
        Map<String, Double> cash = new TreeMap<>();
        cash.put(baseCurrency.get(account), startingCash.get(account));
        for (String other : otherCash.get(account).split(",")) {
            if (!other.isEmpty()) {
                cash.put(other.split(" ")[0], Double.parseDouble(other.split(" ")[1]));
            }
        }
        for (OrderDesk.Trade t : session.server.desk.trades(account)) {
            Market.Contract c = t.order.contract;
            double value = t.quantity * t.price * c.multiplier;
            cash.merge(c.currency, t.order.isBuy() ? -value : value, Double::sum);
            if ("CASH".equals(c.secType) && c.symbol.indexOf('.') > 0) {
                cash.merge(c.symbol.substring(0, c.symbol.indexOf('.')), t.order.isBuy() ? t.quantity : -t.quantity, Double::sum);
            }
        }
        return cash;
    }

    /** The account's totals in its base currency (the class comment says which). */
    private static void summary(ClientSession session, String account, String base, double cash, JSONObject values) throws JSONException {
        long now = System.currentTimeMillis();
        double marketValue = 0;
        double unrealized = 0;
        double realized = 0;
        for (OrderDesk.Position p : session.server.desk.positions(account).values()) {
            if (!base.equals(p.contract.currency)) {
                continue;
            }
            realized += p.realizedPnl;
            double value = p.quantity * session.server.market.last(p.contract, now) * p.contract.multiplier;
            marketValue += value;
            unrealized += value - p.quantity * p.avgCost * p.contract.multiplier;
        }
        values.put("NET_LIQUIDATION", money(cash + marketValue)).put("CASH_BALANCE", money(cash))
                .put("MARKET_VALUE", money(marketValue)).put("UNREALIZED_PNL", money(unrealized))
                .put("REALIZED_PNL", money(realized)).put("CURRENCY", base);
    }

    private static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
