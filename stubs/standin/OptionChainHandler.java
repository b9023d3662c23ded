/*
 * Stand-in for the broker's server (not the real one): option chains ("OC", JSON {conidEx or symbol,
 * expiry?}, see chain.OptionChain and atws.shared.activity.combo.OptionChainSubscriptionLogic). The
 * underlyings with options, and how their chains are laid out, are the lines of
 * stubs/data/optionchains.txt; an underlying is its conidEx, else the first contract of the data
 * file with the symbol. A chain has the line's number of monthly expiries (the third Friday of each
 * month, from today on, and not after a future underlying's own expiry) and, each expiry, the
 * strikes on the line's step around the underlying's base price (the given number each side). Every
 * strike has a call and a put; each option becomes a contract of the market (Market.option, priced
 * by its model) under a conid made from the underlying, expiry, strike and right, so the same chain
 * gets the same conids again.
 * Answer: {symbol, secType, expiries: [{expiry, regular, strikes: [{strike, call, put}]}]} with the
 * options' conidEx (conid@exchange); with an expiry, that expiry's options with their prices now:
 * {expiry, contracts: [{conidEx, name, strike, right, price}]}; {error} for an underlying without
 * options or an expiry it doesn't have. A contract search lists an underlying's chain as its
 * derivative type, one entry an expiry (derivatives).
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OptionChainHandler implements MessageHandler {
    public static final String TYPE = "OC";

    /** How the chain of an underlying is laid out (a line of the data file). */
    static final class Layout {
        final String secType;
        final String exchange;
        final int expiries;
        final int strikesEachSide;
        final double step;
        final double volatility;
        final double multiplier;

        Layout(String[] cols) {
            secType = cols[1];
            exchange = cols[2];
            expiries = Integer.parseInt(cols[3]);
            strikesEachSide = Integer.parseInt(cols[4]);
            step = Double.parseDouble(cols[5]);
            volatility = Double.parseDouble(cols[6]);
            multiplier = Double.parseDouble(cols[7]);
        }
    }

    private final Market market;
    private final Map<String, Layout> layouts = new LinkedHashMap<>();

    public OptionChainHandler(Market market, Path file) throws IOException {
        this.market = market;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] cols = line.trim().split("\\|", -1);
                if (cols.length != 8) {
                    throw new IOException("bad option chain line in " + file + ": " + line);
                }
                layouts.put(cols[0], new Layout(cols));
            }
        }
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "optionchains.txt");
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        try {
            JSONObject request = new JSONObject(String.valueOf(FieldDefs.JSON_PAYLOAD.get(message)));
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message))
                    .put(FieldDefs.JSON_PAYLOAD, answer(request, LocalDate.now()).toString()));
        } catch (JSONException e) {
            session.reject(message, "bad option chain request: " + e.getMessage());
        }
    }

    JSONObject answer(JSONObject request, LocalDate today) throws JSONException {
        Market.Contract underlying = request.has("conidEx") ? market.contract(request.optString("conidEx"))
                : bySymbol(request.optString("symbol"));
        Layout layout = underlying != null ? layouts.get(underlying.conidEx) : null;
        if (layout == null) {
            return new JSONObject().put("error", "No options for " + request.optString("conidEx", request.optString("symbol")));
        }
        List<String> dates = expiries(layout, underlying, today);
        if (request.has("expiry")) {
            String expiry = request.optString("expiry");
            if (!dates.contains(expiry)) {
                return new JSONObject().put("error", "No expiry " + expiry + " for " + underlying.symbol);
            }
            JSONArray contracts = new JSONArray();
            long now = System.currentTimeMillis();
            for (double strike : strikes(layout, underlying)) {
                for (char right : new char[]{'C', 'P'}) {
                    Market.Option o = option(layout, underlying, expiry, strike, right);
                    contracts.put(new JSONObject().put("conidEx", conidEx(o)).put("name", o.description)
                            .put("strike", Market.strike(strike)).put("right", String.valueOf(right))
                            .put("price", MarketDataHandler.price(o, market.last(o, now))));
                }
            }
            return new JSONObject().put("expiry", expiry).put("contracts", contracts);
        }
        JSONArray expiries = new JSONArray();
        for (String expiry : dates) {
            JSONArray strikes = new JSONArray();
            for (double strike : strikes(layout, underlying)) {
                strikes.put(new JSONObject().put("strike", Market.strike(strike))
                        .put("call", conidEx(option(layout, underlying, expiry, strike, 'C')))
                        .put("put", conidEx(option(layout, underlying, expiry, strike, 'P'))));
            }
            // the stand-in lists monthly expiries only: each is a regular one
            expiries.put(new JSONObject().put("expiry", expiry).put("regular", true).put("strikes", strikes));
        }
        if (expiries.length() == 0) {
            return new JSONObject().put("error", "No option expiries for " + underlying.symbol);
        }
        return new JSONObject().put("symbol", underlying.symbol).put("secType", layout.secType).put("expiries", expiries);
    }

    /** The derivative types of a contract (a search answer's): its chain's options, [{secType, exchange, expiry}] an expiry. */
    JSONArray derivatives(Market.Contract underlying, LocalDate today) throws JSONException {
        JSONArray derivatives = new JSONArray();
        Layout layout = layouts.get(underlying.conidEx);
        for (String expiry : layout != null ? expiries(layout, underlying, today) : new ArrayList<String>()) {
            derivatives.put(new JSONObject().put("secType", layout.secType).put("exchange", layout.exchange).put("expiry", expiry));
        }
        return derivatives;
    }

    /** The first contract of the data file with the symbol that has an option chain (else the first with it). */
    private Market.Contract bySymbol(String symbol) {
        Market.Contract first = null;
        synchronized (market.contracts) {
            for (Market.Contract c : market.contracts.values()) {
                if (c.symbol.equals(symbol) && !(c instanceof Market.Option)) {
                    if (layouts.containsKey(c.conidEx)) {
                        return c;
                    }
                    first = first != null ? first : c;
                }
            }
        }
        return first;
    }

    /** The strikes of a chain: on the step around the underlying's base price, the given number each side. */
    static List<Double> strikes(Layout layout, Market.Contract underlying) {
        List<Double> strikes = new ArrayList<>();
        double center = Math.round(underlying.basePrice / layout.step) * layout.step;
        for (int i = -layout.strikesEachSide; i <= layout.strikesEachSide; i++) {
            double strike = center + i * layout.step;
            if (strike > 0) {
                strikes.add(strike);
            }
        }
        return strikes;
    }

    /** The third Fridays of the coming months (this month's when it is still ahead), up to a future's expiry. */
    static List<String> expiries(Layout layout, Market.Contract underlying, LocalDate today) {
        List<String> expiries = new ArrayList<>();
        LocalDate month = today.withDayOfMonth(1);
        while (expiries.size() < layout.expiries) {
            LocalDate friday = month.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
            String expiry = friday.format(DateTimeFormatter.BASIC_ISO_DATE);
            if (underlying.expiry != null && expiry.compareTo(underlying.expiry) > 0) {
                break;
            }
            if (!friday.isBefore(today)) {
                expiries.add(expiry);
            }
            month = month.plusMonths(1);
        }
        return expiries;
    }

    private Market.Option option(Layout layout, Market.Contract underlying, String expiry, double strike, char right) {
        String key = underlying.conidEx + "|" + expiry + "|" + Market.strike(strike) + "|" + right;
        int conid = 700_000_000 + Math.floorMod(key.hashCode(), 100_000_000);
        while (market.contract(String.valueOf(conid)) != null && !key.equals(keyOf(market.contract(String.valueOf(conid))))) {
            conid++;
        }
        return market.option(String.valueOf(conid), underlying, layout.secType, layout.exchange, expiry, strike, right,
                layout.volatility, layout.multiplier);
    }

    private static String keyOf(Market.Contract contract) {
        if (!(contract instanceof Market.Option)) {
            return null;
        }
        Market.Option o = (Market.Option) contract;
        return o.underlying.conidEx + "|" + o.expiry + "|" + Market.strike(o.strike) + "|" + o.right;
    }

    private static String conidEx(Market.Option option) {
        return option.conidEx + "@" + option.exchange;
    }
}
