/*
 * Stand-in for the broker's server (not the real one): the price history of a contract ("HI", see
 * chartdata.HistoryMessage), computed from the same rule that moves its quotes (Market.last): the
 * period that ends now (or at END_TIME) cut into bars of BAR_SIZE; a bar opens at the price of its
 * start, closes at the price of its end, and its high and low are the extremes of the prices
 * sampled within it. Its volume grows with the distance the price moved in it. COUNT keeps the
 * latest bars only.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HistoryHandler implements MessageHandler {
    public static final String TYPE = "HI";
    static final long MINUTE = 60 * 1000L;
    static final long DAY = 24 * 60 * MINUTE;
    /** Samples taken within a bar for its high and low. */
    static final int SAMPLES = 8;

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        Market market = session.server.market;
        Market.Contract c = market.contract(FieldDefs.CONID_EX.get(message));
        if (c == null) {
            session.reject(message, "Unknown contract " + FieldDefs.CONID_EX.get(message));
            return;
        }
        String period = FieldDefs.PERIOD.get(message);
        String barSize = FieldDefs.BAR_SIZE.get(message);
        long periodMs = duration(period != null ? period : "1d");
        long barMs = barSize != null ? duration(barSize) : defaultBar(periodMs);
        if (periodMs <= 0 || barMs <= 0 || barMs > periodMs) {
            session.reject(message, "Bad period " + period + " or bar size " + barSize);
            return;
        }
        Long endTime = FieldDefs.END_TIME.get(message);
        Integer count = FieldDefs.COUNT.get(message);
        long end = endTime != null && endTime > 0 ? endTime : System.currentTimeMillis();
        try {
            JSONObject history = history(market, c, end, periodMs, barMs, count != null ? count : 0)
                    .put("conidEx", c.conidEx).put("period", period).put("barSize", barSize);
            session.send(new Reply(TYPE).put(FieldDefs.ID, FieldDefs.ID.get(message)).put(FieldDefs.JSON_PAYLOAD, history.toString()));
        } catch (JSONException e) {
            session.reject(message, e.getMessage());
        }
    }

    /** The bars of the period that ends at end: {"decimals": d, "bars": [{"t", "o", "h", "l", "c", "v"} ...]}. */
    public static JSONObject history(Market market, Market.Contract c, long end, long periodMs, long barMs, int maxBars) throws JSONException {
        long first = (end - periodMs) / barMs * barMs;
        int bars = (int) ((end - first + barMs - 1) / barMs);
        int skip = maxBars > 0 && bars > maxBars ? bars - maxBars : 0;
        JSONArray out = new JSONArray();
        for (int i = skip; i < bars; i++) {
            long t0 = first + i * barMs;
            long t1 = Math.min(t0 + barMs, end);
            double open = market.last(c, t0);
            double close = market.last(c, t1);
            double high = Math.max(open, close);
            double low = Math.min(open, close);
            for (int s = 1; s < SAMPLES; s++) {
                double p = market.last(c, t0 + (t1 - t0) * s / SAMPLES);
                high = Math.max(high, p);
                low = Math.min(low, p);
            }
            long volume = 100 + Math.round((high - low) / c.tick) * 10;
            out.put(new JSONObject().put("t", t0).put("o", open).put("h", high).put("l", low).put("c", close).put("v", volume));
        }
        return new JSONObject().put("decimals", c.decimals()).put("bars", out);
    }

    /** "5min", "1h", "1d", "5d", "1w", "1m" (a month), "1y" in ms; 0 for a text that is none of them. */
    public static long duration(String text) {
        int i = 0;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        long n = i == 0 ? 1 : Long.parseLong(text.substring(0, i));
        switch (text.substring(i)) {
            case "min":
                return n * MINUTE;
            case "h":
                return n * 60 * MINUTE;
            case "d":
                return n * DAY;
            case "w":
                return n * 7 * DAY;
            case "m":
                return n * 30 * DAY;
            case "y":
                return n * 365 * DAY;
            default:
                return 0;
        }
    }

    /** About a hundred bars to a period when the request names no bar size. */
    static long defaultBar(long periodMs) {
        return Math.max(MINUTE, periodMs / 100 / MINUTE * MINUTE);
    }
}
