/*
 * Stand-in for the broker's server (not the real one): market data ("M", see
 * marketdata.MarketDataMessage). Each record group of a request (SERVER_ID, CONID_EX, COLUMNS) is
 * answered under the request's ID with the values of the asked columns, computed from the contract
 * of the data file and the price rule of Market at the time of the answer. A streamed request
 * (REQUEST_TYPE 1) is kept: once a second the changed values of its records are sent again. A group
 * without columns ends the record's stream. An unknown contract gets no values. An option also gets
 * the greeks of its model (delta, gamma, theta, vega). A stock allows recurring investments
 * (RECURRING_INVESTMENT_ALLOWED) and an exit strategy (LORRE_VIK_AVAILABLE), other types don't; a
 * contract's underlying (UNDERLYING) is its symbol, its listing exchange (LISTING_EXCHANGE) its exchange, its order types (ORDER_TYPES) those of its order rules
 * (RulesHandler.orderTypes). The contract details' web app sections
 * (WEB_APP_SECTIONS) are its news, and a stock's calendar (its company's events) and ESG too. A contract that has not expired may be traded
 * (VALID, TRADING_ALLOWED, CAN_TRADE, CAN_SELL, and its type as TRADING_PERMISSIONS); an expired one
 * may not (empty permissions) and says so (EXPIRED). A contract the session's account holds gets its
 * position (DISPLAY_VALUE, POSITION) and average cost (POSITION_PRICE) from the order desk, and its
 * market value at the last price (MARKET_VALUE, as PortfolioHandler computes it); a
 * record's account (ACCOUNT_NAME) is the session's account.
 */
package standin;

import columns.ColumnIds;

import fields.FieldDefs;
import fields.TagNode;

import fix.message.MessageToken;
import fix.message.ServerMessage;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MarketDataHandler implements MessageHandler {
    public static final String TYPE = "M";
    public static final long UPDATE_MS = 1000L;
    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC);

    /** One record a session follows: what it asks and what it was sent last. */
    public static final class Stream {
        public final ClientSession session;
        public final String requestId;
        public final String serverId;
        public final String conidEx;
        public final int[] columns;
        public final Map<Integer, String> sent = new HashMap<>();

        Stream(ClientSession session, String requestId, String serverId, String conidEx, int[] columns) {
            this.session = session;
            this.requestId = requestId;
            this.serverId = serverId;
            this.conidEx = conidEx;
            this.columns = columns;
        }
    }

    public final Market market;
    public final Map<String, Stream> streams = new ConcurrentHashMap<>();
    public volatile Thread pusher;

    public MarketDataHandler(Market market) {
        this.market = market;
    }

    @Override
    public void handle(ClientSession session, ServerMessage message) throws IOException {
        String requestId = FieldDefs.ID.get(message);
        Integer kind = FieldDefs.REQUEST_TYPE.get(message);
        boolean stream = kind != null && kind == 1;
        long now = System.currentTimeMillis();
        Reply reply = new Reply(TYPE).put(FieldDefs.ID, requestId);
        for (String[] group : groups(message)) {
            String serverId = group[0];
            String key = session.hashCode() + "/" + serverId;
            if (group[2] == null || group[2].isEmpty()) {
                streams.remove(key);
                continue;
            }
            Stream s = new Stream(session, requestId, serverId, group[1], columns(group[2]));
            write(reply, s, now, true);
            if (stream) {
                streams.put(key, s);
            }
        }
        session.send(reply);
        if (stream) {
            startPusher();
        }
    }

    /** The record groups of a request: {SERVER_ID, CONID_EX, COLUMNS}, in the order they came. */
    public static List<String[]> groups(ServerMessage message) {
        List<String[]> groups = new ArrayList<>();
        String[] group = null;
        for (MessageToken token : message.tokens) {
            if (token.tag == FieldDefs.SERVER_ID.getTag()) {
                group = new String[]{token.value, null, null};
                groups.add(group);
            } else if (group != null && token.tag == FieldDefs.CONID_EX.getTag()) {
                group[1] = token.value;
            } else if (group != null && token.tag == FieldDefs.COLUMNS.getTag()) {
                group[2] = token.value;
            }
        }
        return groups;
    }

    public static int[] columns(String encoded) {
        List<Integer> ids = new ArrayList<>();
        for (String part : encoded.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // not a column id
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** Adds the record's group: its values now (all of them, or only the changed ones); false when none. */
    public boolean write(Reply reply, Stream s, long now, boolean all) {
        Market.Contract c = market.contract(s.conidEx);
        if (c == null) {
            return false;
        }
        Map<Integer, String> values = values(c, now);
        OrderDesk.Position p = s.session.account == null ? null : s.session.server.desk.positions(s.session.account).get(c.conidEx);
        if (p != null && p.quantity != 0) {
            values.put(ColumnIds.DISPLAY_VALUE, OrderDesk.format(p.quantity));
            values.put(ColumnIds.POSITION, OrderDesk.format(p.quantity));
            values.put(ColumnIds.POSITION_PRICE, price(c, p.avgCost));
            values.put(ColumnIds.MARKET_VALUE, PortfolioHandler.money(PortfolioHandler.marketValue(p, market.last(c, now))));
        }
        if (s.session.account != null) {
            values.put(ColumnIds.ACCOUNT_NAME, s.session.account);
        }
        Map<Integer, String> out = new LinkedHashMap<>();
        for (int column : s.columns) {
            String value = values.get(column);
            if (value != null && (all || !value.equals(s.sent.get(column)))) {
                out.put(column, value);
            }
        }
        if (out.isEmpty()) {
            return false;
        }
        reply.put(FieldDefs.SERVER_ID, s.serverId);
        for (Map.Entry<Integer, String> e : out.entrySet()) {
            TagNode.appendTagValue(reply.body, e.getKey(), e.getValue());
            s.sent.put(e.getKey(), e.getValue());
        }
        return true;
    }

    /** The values of a contract's columns at a time. */
    public Map<Integer, String> values(Market.Contract c, long now) {
        Map<Integer, String> v = new HashMap<>();
        double last = market.last(c, now);
        double close = market.close(c, now);
        double change = c.round(last - close);
        v.put(ColumnIds.SYMBOL, c.symbol);
        v.put(ColumnIds.CONTRACT_DESCRIPTION, c.description);
        v.put(ColumnIds.RECORD_FIRST, c.description);
        v.put(ColumnIds.RECORD_SECOND, c.exchange);
        v.put(ColumnIds.SEC_TYPE, c.secType);
        v.put(ColumnIds.EXCHANGE, c.exchange);
        v.put(ColumnIds.LISTING_EXCHANGE, c.exchange);
        v.put(ColumnIds.CURRENCY, c.currency);
        v.put(ColumnIds.CONTRACT_ID, c.conidEx);
        v.put(ColumnIds.LAST, price(c, last));
        v.put(ColumnIds.BID, price(c, market.bid(c, now)));
        v.put(ColumnIds.ASK, price(c, market.ask(c, now)));
        v.put(ColumnIds.BID_SIZE, String.valueOf(size(c, now, 1)));
        v.put(ColumnIds.ASK_SIZE, String.valueOf(size(c, now, 2)));
        v.put(ColumnIds.CLOSE, price(c, close));
        v.put(ColumnIds.OPEN, price(c, close));
        v.put(ColumnIds.HIGH, price(c, c.round(close * (1 + Market.SWING))));
        v.put(ColumnIds.LOW, price(c, c.round(close * (1 - Market.SWING))));
        v.put(ColumnIds.CHANGE, (change > 0 ? "+" : "") + price(c, change));
        v.put(ColumnIds.CHANGE_PERCENT, String.format(Locale.US, "%+.2f%%", change / close * 100));
        v.put(ColumnIds.VOLUME, String.valueOf(volume(c, now)));
        v.put(ColumnIds.MARKET_DATA_STATUS, "L");
        v.put(ColumnIds.LAST_TIME, String.valueOf(now / 1000));
        v.put(ColumnIds.RECURRING_INVESTMENT_ALLOWED, "STK".equals(c.secType) ? "1" : "0");
        v.put(ColumnIds.UNDERLYING, c.symbol);
        v.put(ColumnIds.ORDER_TYPES, String.join(";", RulesHandler.orderTypes(c.secType)));
        v.put(ColumnIds.WEB_APP_SECTIONS, "STK".equals(c.secType) ? "web.news;web.calendar;web.esg" : "web.news");
        v.put(ColumnIds.LORRE_VIK_AVAILABLE, "STK".equals(c.secType) ? "1" : "0");
        String tradable = c.expiry == null || c.expiry.compareTo(DAY.format(Instant.ofEpochMilli(now))) >= 0 ? "1" : "0";
        v.put(ColumnIds.VALID, "1");
        v.put(ColumnIds.TRADING_ALLOWED, tradable);
        v.put(ColumnIds.CAN_TRADE, tradable);
        v.put(ColumnIds.CAN_SELL, tradable);
        v.put(ColumnIds.TRADING_PERMISSIONS, "1".equals(tradable) ? c.secType : "");
        v.put(ColumnIds.EXPIRED, "1".equals(tradable) ? "0" : "1");
        if (c instanceof Market.Option) {
            double[] model = market.model((Market.Option) c, now);
            v.put(ColumnIds.DELTA, String.format(Locale.US, "%.3f", model[1]));
            v.put(ColumnIds.GAMMA, String.format(Locale.US, "%.4f", model[2]));
            v.put(ColumnIds.THETA, String.format(Locale.US, "%.3f", model[3]));
            v.put(ColumnIds.VEGA, String.format(Locale.US, "%.3f", model[4]));
        }
        return v;
    }

    public static String price(Market.Contract c, double value) {
        return String.format(Locale.US, "%." + c.decimals() + "f", value);
    }

    /** A size that changes each second: 100 to 900, by contract and side. */
    public static int size(Market.Contract c, long now, int side) {
        long n = (c.conidEx.hashCode() & 0xffff) + now / 1000 * side;
        return (int) (n % 9 + 1) * 100;
    }

    /** The volume of the day so far: a contract's own rate per second since midnight (UTC). */
    public static long volume(Market.Contract c, long now) {
        long seconds = now / 1000 % 86400;
        return seconds * ((c.conidEx.hashCode() & 0xff) + 10);
    }

    public synchronized void startPusher() {
        if (pusher != null) {
            return;
        }
        pusher = new Thread(() -> {
            while (!streams.isEmpty()) {
                try {
                    Thread.sleep(UPDATE_MS);
                } catch (InterruptedException e) {
                    return;
                }
                pushAll(System.currentTimeMillis());
            }
            synchronized (this) {
                pusher = null;
            }
        }, "standin market data");
        pusher.setDaemon(true);
        pusher.start();
    }

    /** Sends each streamed record's changed values; streams of closed sessions end. */
    public void pushAll(long now) {
        for (Map.Entry<String, Stream> e : streams.entrySet()) {
            Stream s = e.getValue();
            if (s.session.socket.isClosed()) {
                streams.remove(e.getKey());
                continue;
            }
            Reply reply = new Reply(TYPE).put(FieldDefs.ID, s.requestId);
            if (write(reply, s, now, false)) {
                try {
                    s.session.send(reply);
                } catch (IOException ex) {
                    streams.remove(e.getKey());
                }
            }
        }
    }
}
