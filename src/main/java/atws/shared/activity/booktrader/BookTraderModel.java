package atws.shared.activity.booktrader;

import app.contract.ConidExchange;

import chartdata.DepthCallback;

import control.ControlRegistry;

import marketdata.DataType;

import orders.OrderCancelRequest;
import orders.OrderRulesCallback;
import orders.OrderRulesResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import utils.Logger;

/**
 * The book of one contract: the price ladder built from the market depth (bids and asks merged by
 * price, highest price first) and the order rules that orders from the book use. Order entry from
 * the book is allowed between start and stop.
 */
public class BookTraderModel {

    /** One price of the ladder: the bid and ask sizes resting at it. */
    public static class Row {
        public final double price;
        public final double bidSize;
        public final double askSize;

        public Row(double price, double bidSize, double askSize) {
            this.price = price;
            this.bidSize = bidSize;
            this.askSize = askSize;
        }
    }

    /** The parameters of orders placed from the book. */
    public static class OrderParams {
        private OrderRulesResponse m_orderRules;

        public OrderRulesResponse getOrderRules() {
            return m_orderRules;
        }
    }

    private final BookTraderController m_controller;
    private final OrderParams m_orderParams = new OrderParams();
    private volatile List<Row> m_rows = Collections.emptyList();
    private String m_conidEx;
    private boolean m_subscribed;
    private DepthCallback m_depthCallback;
    private boolean m_started;
    private BookTraderController.BookTraderView m_view;

    public BookTraderModel(BookTraderController controller, String conidEx) {
        m_controller = controller;
        m_conidEx = conidEx;
    }

    public String conidEx() {
        return m_conidEx;
    }

    public void conidEx(String conidEx) {
        m_conidEx = conidEx;
    }

    /** The view that draws the book (the presenter of the screen); null while none shows it. */
    public BookTraderController.BookTraderView view() {
        return m_view;
    }

    public void setView(BookTraderController.BookTraderView view) {
        m_view = view;
    }

    public OrderParams getOrderParams() {
        return m_orderParams;
    }

    /** The ladder, highest price first. */
    public List<Row> rows() {
        return m_rows;
    }

    public boolean isSubscribed() {
        return m_subscribed;
    }

    public boolean isStarted() {
        return m_started;
    }

    /** Asks the server for the contract's market depth and its order rules. */
    public void subscribe() {
        if (ConidExchange.parseConid(m_conidEx) == 0) {
            Logger.warning("BookTraderModel.subscribe: no contract (" + m_conidEx + ")");
            return;
        }
        m_subscribed = true;
        final String conidEx = m_conidEx;
        ControlRegistry registry = ControlRegistry.getInstance();
        m_depthCallback = new DepthCallback() {
            @Override
            public void onData(JSONObject data) {
                if (m_subscribed && m_depthCallback == this && conidEx.equals(m_conidEx)) {
                    m_rows = ladder(data);
                    m_controller.onBookChanged();
                }
            }
        };
        registry.sendMarketDepthRequest(conidEx, ConidExchange.parseExchange(conidEx), DataType.BOOK, m_depthCallback);
        registry.sendOrderTypeRequest(new OrderCancelRequest(conidEx, 'B', null, null, false, null, null, null), new OrderRulesCallback() {
            @Override
            public void onResponse(OrderRulesResponse response) {
                if (m_subscribed && conidEx.equals(m_conidEx)) {
                    m_orderParams.m_orderRules = response;
                    m_controller.onBookChanged();
                }
            }

            @Override
            public void onFailed(String error) {
                Logger.warning("BookTraderModel: order rules of " + conidEx + " failed: " + error);
            }
        });
    }

    /** Ignores the depth that still arrives and empties the ladder. */
    public void unsubscribe() {
        m_subscribed = false;
        m_depthCallback = null;
        m_rows = Collections.emptyList();
    }

    /** Order entry from the book starts. */
    public void start() {
        m_started = true;
    }

    public void stop() {
        m_started = false;
    }

    /** Merges the bids and asks of a depth answer ({"bids": [{price, size, exchange}], "asks": [...]}) by price. */
    static List<Row> ladder(JSONObject data) {
        TreeMap<Double, double[]> sizes = new TreeMap<>(Collections.reverseOrder());
        add(sizes, data.optJSONArray("bids"), 0);
        add(sizes, data.optJSONArray("asks"), 1);
        List<Row> rows = new ArrayList<>(sizes.size());
        for (java.util.Map.Entry<Double, double[]> e : sizes.entrySet()) {
            rows.add(new Row(e.getKey(), e.getValue()[0], e.getValue()[1]));
        }
        return rows;
    }

    private static void add(TreeMap<Double, double[]> sizes, JSONArray levels, int side) {
        if (levels == null) {
            return;
        }
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = levels.optJSONObject(i);
            if (level == null || !level.has("price")) {
                continue;
            }
            double[] at = sizes.computeIfAbsent(level.optDouble("price"), p -> new double[2]);
            at[side] += level.optDouble("size", 0);
        }
    }
}
