/*
 * Stand-in for the broker's server (not the real one): the orders, positions and trades of each
 * account. It checks an order, fills a marketable one at once at the current price (a buy at the
 * ask, a sell at the bid), keeps a limit or stop order that is not marketable resting and fills it
 * when the price moving by the Market's rule reaches it (checked every half second), cancels and
 * modifies resting orders, cancels the other working orders of a filled order's OCA group, and an
 * order placed into a group that has a fill (one-cancels-another), holds a conditional order until its conditions hold (CONDITIONS: a last-price
 * condition compares the contract's last price with its price), and tells the clients that subscribed to an account's orders (message
 * type "l"/"ll") of every change. Fills update the account's positions and add trades. The orders of
 * stubs/data/orders.txt (a user who already holds a contract and has a working order in it) are placed
 * when the server is started on its own (main) or by the start command, and by the tests that need them.
 */
package standin;

import fields.FieldDefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class OrderDesk {
    public static final String FILLED = "Filled";
    public static final String SUBMITTED = "Submitted";
    public static final String CANCELLED = "Cancelled";
    public static final String INACTIVE = "Inactive";

    /** One order as the desk keeps it. */
    public static final class Order {
        public final long id;
        public final String account;
        public final Market.Contract contract;
        public String side;
        public double quantity;
        public String orderType;
        public Double limitPrice;
        public Double auxPrice;
        public String tif;
        public String localId;
        public String orderRef;
        public String ocaGroup;
        public String conditions;
        public Long parentId;
        public String status = SUBMITTED;
        public String statusMessage;
        public double filled;
        public double avgPrice;
        public long time;

        Order(long id, String account, Market.Contract contract) {
            this.id = id;
            this.account = account;
            this.contract = contract;
        }

        public boolean isBuy() {
            return "B".equals(side);
        }

        public boolean isWorking() {
            return SUBMITTED.equals(status);
        }
    }

    /** A position of an account in one contract. */
    public static final class Position {
        public final Market.Contract contract;
        public double quantity;
        public double avgCost;
        public double realizedPnl;

        Position(Market.Contract contract) {
            this.contract = contract;
        }
    }

    /** One fill. */
    public static final class Trade {
        public final String execId;
        public final Order order;
        public final double quantity;
        public final double price;
        public final long time;

        Trade(String execId, Order order, double quantity, double price, long time) {
            this.execId = execId;
            this.order = order;
            this.quantity = quantity;
            this.price = price;
            this.time = time;
        }
    }

    /**
     * A client's subscription to an account's orders: the first answer goes under its request id
     * (a full snapshot), updates of single orders go without an id.
     */
    public static final class Subscription {
        public final ClientSession session;
        public final String requestId;
        public final String account;
        public final Long orderId;
        public final String conidEx;

        Subscription(ClientSession session, String requestId, String account, Long orderId, String conidEx) {
            this.session = session;
            this.requestId = requestId;
            this.account = account;
            this.orderId = orderId;
            this.conidEx = conidEx;
        }

        boolean wants(Order o) {
            return (account == null || account.isEmpty() || account.equals(o.account))
                    && (orderId == null || orderId < 0 || orderId == o.id)
                    && (conidEx == null || o.contract.conidEx.equals(conidEx));
        }
    }

    public final Market market;
    public final AtomicLong nextOrderId = new AtomicLong(1001);
    public final AtomicLong nextExecId = new AtomicLong(1);
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final Map<String, Map<String, Position>> positions = new LinkedHashMap<>();
    public final List<Trade> trades = new ArrayList<>();
    public final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    public OrderDesk(Market market) {
        this.market = market;
    }

    /** Starts the matcher that fills resting orders as prices move. */
    public void start(StandInServer server) {
        Thread matcher = new Thread(() -> {
            while (!server.serverSocket.isClosed()) {
                try {
                    Thread.sleep(500);
                    match(System.currentTimeMillis());
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "standin order matcher");
        matcher.setDaemon(true);
        matcher.start();
    }

    public static Path defaultDataFile() {
        return Paths.get("stubs", "data", "orders.txt");
    }

    /** Places each order of the file (account|conidEx|side|quantity|order type|limit price), checked as a client's. */
    public void load(Path file, long now) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\|", -1);
            Order o = new Order(newOrderId(), cols[0], market.contract(cols[1]));
            o.side = cols[2];
            o.quantity = Double.parseDouble(cols[3]);
            o.orderType = cols[4];
            o.limitPrice = cols[5].isEmpty() ? null : Double.valueOf(cols[5]);
            o.tif = "DAY";
            String error = check(o.contract, o.side, o.quantity, o.orderType, o.limitPrice, null);
            if (error != null) {
                throw new IOException("bad order line in " + file + ": " + line + ": " + error);
            }
            place(o, now);
        }
    }

    public long newOrderId() {
        return nextOrderId.getAndIncrement();
    }

    /**
     * Why an order can't be placed, or null: a known contract, side B or S, a size above zero, the
     * prices its order type needs (above zero), and a time in force.
     */
    public String check(Market.Contract contract, String side, double quantity, String orderType, Double limit,
                        Double aux) {
        if (contract == null) {
            return "Unknown contract";
        }
        if (!"B".equals(side) && !"S".equals(side)) {
            return "The order has no side";
        }
        if (!(quantity > 0)) {
            return "The order size must be greater than zero";
        }
        String type = orderType != null ? orderType.toUpperCase(Locale.US) : "";
        switch (type) {
            case "MKT":
            case "MOC":
                return null;
            case "LMT":
            case "LOC":
                return limit == null || !(limit > 0) ? "A limit order needs a limit price above zero" : null;
            case "STP":
                return aux == null || !(aux > 0) ? "A stop order needs a stop price above zero" : null;
            case "STP LMT":
                return limit == null || !(limit > 0) || aux == null || !(aux > 0)
                        ? "A stop limit order needs a stop price and a limit price above zero" : null;
            default:
                return "Order type " + orderType + " is not supported";
        }
    }

    /** Places a checked order: fills it when it is marketable, else keeps it working. */
    public synchronized void place(Order order, long now) {
        order.time = now;
        orders.put(order.id, order);
        if (order.ocaGroup != null && orders.values().stream().anyMatch(o -> o.filled > 0 && order.ocaGroup.equals(o.ocaGroup))) {
            order.status = CANCELLED;
            order.statusMessage = "Cancelled by its OCA group";
            publish(order);
        } else if (!fillIfMarketable(order, now)) {
            publish(order);
        }
    }

    /** Replaces the size, prices and time in force of a working order, then checks it again. */
    public synchronized String modify(long id, double quantity, String orderType, Double limit, Double aux, String tif,
                                      long now) {
        Order o = orders.get(id);
        if (o == null) {
            return "Order " + id + " not found";
        }
        if (!o.isWorking()) {
            return "Order " + id + " is " + o.status + " and can't be modified";
        }
        String error = check(o.contract, o.side, quantity, orderType, limit, aux);
        if (error != null) {
            return error;
        }
        o.quantity = quantity;
        o.orderType = orderType;
        o.limitPrice = limit;
        o.auxPrice = aux;
        o.tif = tif;
        o.time = now;
        if (!fillIfMarketable(o, now)) {
            publish(o);
        }
        return null;
    }

    /** Cancels a working order; false when there is none by that id or it is done. */
    public synchronized boolean cancel(long id) {
        Order o = orders.get(id);
        if (o == null || !o.isWorking()) {
            return false;
        }
        o.status = CANCELLED;
        o.statusMessage = "Cancelled by the user";
        publish(o);
        return true;
    }

    /** The working orders of an account (all accounts for null). */
    public synchronized List<Order> working(String account) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.isWorking() && (account == null || account.isEmpty() || account.equals(o.account))) {
                out.add(o);
            }
        }
        return out;
    }

    public synchronized List<Order> orders(Subscription filter) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (filter.wants(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The price a working order would fill at now, or null when it is not marketable. */
    public Double marketablePrice(Order o, long now) {
        double bid = market.bid(o.contract, now);
        double ask = market.ask(o.contract, now);
        double price = o.isBuy() ? ask : bid;
        String type = o.orderType.toUpperCase(Locale.US);
        boolean triggered = conditionsHold(o, now) && (!type.startsWith("STP") || (o.isBuy() ? ask >= o.auxPrice : bid <= o.auxPrice));
        if (!triggered) {
            return null;
        }
        if (type.equals("MKT") || type.equals("MOC") || type.equals("STP")) {
            return price;
        }
        return (o.isBuy() ? price <= o.limitPrice : price >= o.limitPrice) ? price : null;
    }

    /** The order's conditions, each joined to the ones before it by its checkMethod ("and", "or"); none holds at once. */
    private boolean conditionsHold(Order o, long now) {
        JSONArray list;
        try {
            list = o.conditions != null ? new JSONObject(o.conditions).optJSONArray("conditions") : null;
        } catch (JSONException e) {
            list = null;
        }
        Boolean result = null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            JSONObject p = c.optJSONObject("param");
            boolean holds = true;
            if ("LAST".equals(c.optString("type")) && p != null) {
                double last = market.last(market.contract(p.optString("conId")), now);
                double value = p.optDouble("orderConditionPrice");
                holds = ">=".equals(p.optString("orderConditionComparison")) ? last >= value : last <= value;
            }
            result = result == null ? holds : "or".equals(c.optString("checkMethod")) ? result || holds : result && holds;
        }
        return result == null || result;
    }

    private boolean fillIfMarketable(Order o, long now) {
        Double price = marketablePrice(o, now);
        if (price == null) {
            return false;
        }
        fill(o, o.quantity - o.filled, price, now);
        return true;
    }

    /** Fills working orders that the moving price reached. */
    public synchronized void match(long now) {
        for (Order o : new ArrayList<>(orders.values())) {
            if (o.isWorking()) {
                fillIfMarketable(o, now);
            }
        }
    }

    private void fill(Order o, double quantity, double price, long now) {
        o.avgPrice = (o.avgPrice * o.filled + price * quantity) / (o.filled + quantity);
        o.filled += quantity;
        o.time = now;
        if (o.filled >= o.quantity) {
            o.status = FILLED;
        }
        trades.add(new Trade("E" + nextExecId.getAndIncrement(), o, quantity, price, now));
        Position p = positions.computeIfAbsent(o.account, a -> new LinkedHashMap<>())
                .computeIfAbsent(o.contract.conidEx, c -> new Position(o.contract));
        double signed = o.isBuy() ? quantity : -quantity;
        if (p.quantity == 0 || Math.signum(p.quantity) == Math.signum(signed)) {
            p.avgCost = (p.avgCost * Math.abs(p.quantity) + price * quantity) / (Math.abs(p.quantity) + quantity);
        } else {
            double closed = Math.min(Math.abs(p.quantity), quantity);
            p.realizedPnl += closed * (price - p.avgCost) * Math.signum(p.quantity) * o.contract.multiplier;
            if (quantity > Math.abs(p.quantity)) {
                p.avgCost = price;
            }
        }
        p.quantity += signed;
        publish(o);
        for (Order other : orders.values()) {
            if (other != o && other.isWorking() && o.ocaGroup != null && o.ocaGroup.equals(other.ocaGroup)) {
                other.status = CANCELLED;
                other.statusMessage = "Cancelled by its OCA group";
                publish(other);
            }
        }
    }

    public synchronized Map<String, Position> positions(String account) {
        Map<String, Position> p = positions.get(account);
        return p != null ? new LinkedHashMap<>(p) : new LinkedHashMap<>();
    }

    public synchronized List<Trade> trades(String account) {
        List<Trade> out = new ArrayList<>();
        for (Trade t : trades) {
            if (t.order.account.equals(account)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Sends an order's state once to each session with a subscription that wants it. */
    private void publish(Order o) {
        java.util.Set<ClientSession> told = new java.util.HashSet<>();
        for (Subscription s : subscriptions) {
            if (s.wants(o) && told.add(s.session)) {
                Reply reply = new Reply(LiveOrdersHandler.TYPE);
                write(reply, o);
                try {
                    s.session.send(reply);
                } catch (IOException e) {
                    subscriptions.remove(s);
                }
            }
        }
    }

    /** An order's status record, starting at its ORDER_ID (see orders.OrderInfo). */
    public static void write(Reply reply, Order o) {
        reply.put(FieldDefs.ORDER_ID, o.id)
                .put(FieldDefs.ACCOUNT, o.account)
                .put(FieldDefs.CONID_EX, o.contract.conidEx)
                .put(FieldDefs.SYMBOL, o.contract.symbol)
                .put(FieldDefs.SEC_TYPE, o.contract.secType)
                .put(FieldDefs.EXCHANGE, o.contract.exchange)
                .put(FieldDefs.EXPIRY, o.contract.expiry)
                .put(FieldDefs.DESCRIPTION, o.contract.description)
                .put(FieldDefs.SIDE, o.side)
                .put(FieldDefs.QUANTITY, format(o.quantity))
                .put(FieldDefs.ORDER_TYPE, o.orderType)
                // the type as a row's title names it; a stop limit's stop price with it (the row's price line shows its limit)
                .put(FieldDefs.ORDER_TYPE_TEXT, o.limitPrice != null && o.auxPrice != null ? o.orderType + " " + o.auxPrice : o.orderType)
                .put(FieldDefs.LIMIT_PRICE, o.limitPrice)
                .put(FieldDefs.AUX_PRICE, o.auxPrice)
                .put(FieldDefs.TIF, o.tif)
                .put(FieldDefs.ORDER_STATUS, o.status)
                .put(FieldDefs.CUM_QTY, format(o.filled))
                .put(FieldDefs.AVG_PRICE, o.filled > 0 ? o.contract.round(o.avgPrice) : null)
                .put(FieldDefs.STATUS_MESSAGE, o.statusMessage)
                .put(FieldDefs.LOCAL_ORDER_ID, o.localId)
                .put(FieldDefs.ORDER_REF, o.orderRef)
                .put(FieldDefs.OCA_GROUP, o.ocaGroup)
                .put(FieldDefs.PARENT_ORDER_ID, o.parentId)
                .put(FieldDefs.TRANSACT_TIME, o.time);
    }

    public static String format(double quantity) {
        return quantity == Math.rint(quantity) ? Long.toString((long) quantity) : Double.toString(quantity);
    }
}
