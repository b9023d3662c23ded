package atws.shared.chart;

import android.view.MotionEvent;

import app.contract.SecurityType;

import atws.shared.activity.orders.AttachOrderBuilder;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderParamAccessor;

import control.OrderSide;
import control.PriceRule;
import control.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import orders.Order;
import orders.OrderInfo;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import utils.Logger;

/**
 * The chart trader of a chart: the lines over the chart at the prices of an order (a working order,
 * or the new order whose price the user picks on the chart). Listeners hear when the user touches a
 * line; moving a line changes the order's price in the order screen. Which contracts and order
 * types the chart trader serves is decided here too.
 */
public class RequestBundles {
    /** How long (ms) the chart waits for the order's data before it shows the lines without it. */
    public static final long TIMEOUT = 10000;

    /** Hears the touches of the lines. */
    public interface TraderLineListener {
        void onTraderLineTouched(ChartTraderLine line, MotionEvent event);
    }

    private final List<ChartTraderLine> m_lines = new CopyOnWriteArrayList<>();
    private final List<ChartTraderLine> m_exitLines = new CopyOnWriteArrayList<>();
    private final List<TraderLineListener> m_listeners = new CopyOnWriteArrayList<>();
    private OrderInfo m_activeOrder;
    private ChartTraderLinePriceType m_activePriceType = ChartTraderLinePriceType.limit;
    private PriceRule m_priceRule;
    private boolean m_needsRefresh;

    public static boolean isLogEnabled() {
        return Logger.isDebugEnabled();
    }

    /** A chart is drawn for a contract with a conid, not a combination of legs, whose chart is not restricted. */
    public static boolean isChartSupported(Record record) {
        return record != null && !record.isCombo() && !Boolean.TRUE.equals(record.restrictChart())
                && record.conidExchange() != null && record.conidExchange().getConid() > 0;
    }

    /** Orders can be placed from the chart for a charted contract whose type trades with price orders. */
    public static boolean isChartTraderSupported(Record record) {
        return isContractSupported(record);
    }

    public static boolean isContractSupported(Record record) {
        if (!isChartSupported(record)) {
            return false;
        }
        SecurityType type = SecurityType.fromCode(record.getSecType());
        return type == SecurityType.STOCK || type == SecurityType.OPTION || type == SecurityType.FUTURE
                || type == SecurityType.FOREX;
    }

    /** The chart's working orders are shown for contracts the chart trader serves. */
    public static boolean supportsLiveOrders(Record record) {
        return isContractSupported(record);
    }

    /** Order types with a price the chart can set: limit, stop and stop limit. */
    public static boolean isOrderTypeSupported(OrderTypeToken type) {
        return !getPriceTypes(type).isEmpty();
    }

    /** The prices a line can set for an order type: its stop (trigger) and/or its limit. */
    public static List<ChartTraderLinePriceType> getPriceTypes(OrderTypeToken type) {
        List<ChartTraderLinePriceType> types = new ArrayList<>();
        if (type == OrderTypeToken.STOP || type == OrderTypeToken.STOP_LIMIT) {
            types.add(ChartTraderLinePriceType.stop);
        }
        if (type == OrderTypeToken.LIMIT || type == OrderTypeToken.STOP_LIMIT) {
            types.add(ChartTraderLinePriceType.limit);
        }
        return types;
    }

    /** The order field a type's line sets: "AUX_PRICE" for a stop, "LIMIT_PRICE" else. */
    public static String getPriceField(OrderTypeToken type) {
        return type == OrderTypeToken.STOP ? "AUX_PRICE" : "LIMIT_PRICE";
    }

    /** The order's lines, then its exit orders' lines. */
    public List<ChartTraderLine> getLines() {
        if (m_exitLines.isEmpty()) {
            return Collections.unmodifiableList(m_lines);
        }
        List<ChartTraderLine> all = new ArrayList<>(m_lines);
        all.addAll(m_exitLines);
        return Collections.unmodifiableList(all);
    }

    public void setLines(List<ChartTraderLine> lines) {
        m_lines.clear();
        m_lines.addAll(lines);
        m_needsRefresh = true;
    }

    public OrderInfo getActiveOrder() {
        return m_activeOrder;
    }

    /** Shows the lines of a working order (its limit and stop prices) in place of the others. */
    public void showOrder(OrderInfo order, boolean buy) {
        m_activeOrder = order;
        List<ChartTraderLine> lines = new ArrayList<>();
        if (order != null) {
            Double limit = parse(order.getLimitPrice());
            Double stop = parse(order.getAuxPrice());
            if (stop != null) {
                lines.add(new ChartTraderLine(ChartTraderLineType.order, ChartTraderLinePriceType.stop, order, order.getOrderId(), buy, stop, false));
            }
            if (limit != null) {
                lines.add(new ChartTraderLine(ChartTraderLineType.order, ChartTraderLinePriceType.limit, order, order.getOrderId(), buy, limit, false));
            }
        }
        setLines(lines);
    }

    /** Shows the line of a new order's price; guessed says the price came from the market, not the user. */
    public void showPrice(ChartTraderLinePriceType type, boolean buy, double price, boolean guessed) {
        m_activeOrder = null;
        List<ChartTraderLine> lines = new ArrayList<>();
        lines.add(new ChartTraderLine(ChartTraderLineType.price, type, null, null, buy, formatPrice(price), guessed));
        setLines(lines);
    }

    public ChartTraderLinePriceType getActivePriceType() {
        return m_activePriceType;
    }

    public void setActivePriceType(ChartTraderLinePriceType type) {
        m_activePriceType = type;
    }

    public void setPriceRule(PriceRule priceRule) {
        m_priceRule = priceRule;
    }

    /** The order rules of the contract: their price rule gives the lines' tick. */
    public void setOrderRules(OrderRulesResponse rules) {
        setPriceRule(rules != null ? rules.priceRule : null);
        m_needsRefresh = true;
    }

    /**
     * Follows the order ticket: one line for each price its order type has (stop, limit), at the
     * ticket's price, on its side. A ticket that modifies a placed order (orderId) shows that order.
     */
    public void updateOrder(OrderEntryDataHolder data, Long orderId, OrderRulesResponse rules) {
        setOrderRules(rules);
        m_activeOrder = null;
        boolean buy = OrderSide.fromCode(data.getSideCode()).isBuy();
        Order order = data.getOrder();
        List<ChartTraderLine> lines = new ArrayList<>();
        for (ChartTraderLinePriceType type : getPriceTypes(data.getOrderType())) {
            Object value = order != null ? order.values.get(type == ChartTraderLinePriceType.stop ? Order.STOP_PRICE : Order.LIMIT_PRICE) : null;
            Double price = value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : parse(value != null ? value.toString() : null);
            if (price != null) {
                ChartTraderLineType lineType = orderId != null ? ChartTraderLineType.order : ChartTraderLineType.price;
                lines.add(new ChartTraderLine(lineType, type, null, orderId, buy, formatPrice(price), false));
            }
        }
        setLines(lines);
    }

    /**
     * The exit orders of a new order: the profit taker's limit and the stop loss's stop price, each
     * an order line on the side opposite to the order's (parent). Disabled ones show no line.
     */
    public void setExitOrders(List<AttachOrderBuilder> builders, OrderParamAccessor parent) {
        boolean parentBuy = parent != null && OrderSide.fromCode(parent.getShortcut()).isBuy();
        List<ChartTraderLine> lines = new ArrayList<>();
        for (AttachOrderBuilder builder : builders) {
            OrderInfo order = builder.getOrder();
            Double price = builder.isEnabled() && order != null ? parse(order.getClientTag()) : null;
            if (price != null) {
                ChartTraderLinePriceType type = builder.isProfitTaker() ? ChartTraderLinePriceType.limit : ChartTraderLinePriceType.stop;
                lines.add(new ChartTraderLine(ChartTraderLineType.order, type, order, null, !parentBuy, price, false));
            }
        }
        m_exitLines.clear();
        m_exitLines.addAll(lines);
        m_needsRefresh = true;
    }

    /** A price on the contract's tick. */
    public double formatPrice(double price) {
        return new PriceHelper(m_priceRule).round(price);
    }

    /** True once after the lines changed: the chart redraws them. */
    public boolean needsRefresh() {
        boolean r = m_needsRefresh;
        m_needsRefresh = false;
        return r;
    }

    public void addTraderLineListener(TraderLineListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeTraderLineListener(TraderLineListener listener) {
        m_listeners.remove(listener);
    }

    /** Tells the listeners that the user touched a line. */
    public void onTraderLineTouched(ChartTraderLine line, MotionEvent event) {
        for (TraderLineListener l : m_listeners) {
            l.onTraderLineTouched(line, event);
        }
    }

    private Double parse(String price) {
        return price == null || price.isEmpty() ? null : new PriceHelper(m_priceRule).parse(price);
    }
}
