package orderpanel;

import account.Account;

import app.contract.Contract;
import app.contract.SecurityType;

import atws.shared.activity.orders.OrderSubscription;

import bookview.CellContext;

import control.ControlRegistry;
import control.Record;

import orders.OrderListener;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.OrdersRequest;

import records.RecordCallback;

/**
 * The book trader order entry's logic: keeps the order state, follows the contract's market data
 * (the report) while started, and places the order (the state's size, type and prices) through
 * its subscription's submit callback.
 */
public class OrderEngine {
    private final OrderSubscription m_ticket;
    private final String m_conidExchange;
    private final Record m_record;
    private final OrderRulesResponse m_orderRules;
    private final OrderStateHolder m_state;
    private Account m_account;
    private double m_basePrice = -1;
    private RecordCallback m_report;
    private CellContext m_activity;
    private boolean m_started;
    private Long m_orderId;

    public OrderEngine(BookTraderHost host, OrderSubscription ticket, SecurityType secType, String conidExchange, String toolId,
                       char side, boolean sideMustMatch, Record record, OrderRulesResponse orderRules) {
        m_ticket = ticket;
        m_conidExchange = conidExchange;
        m_record = record;
        m_orderRules = orderRules;
        m_state = new OrderStateHolder(side);
    }

    public void onStart() {
        m_started = true;
        subscribe(m_report);
    }

    public void onStop() {
        unsubscribe(m_report);
        m_started = false;
    }

    private void subscribe(RecordCallback report) {
        if (m_started && report != null && m_record != null) {
            m_record.subscribe(report);
        }
    }

    private void unsubscribe(RecordCallback report) {
        if (m_started && report != null && m_record != null) {
            m_record.unsubscribe(report);
        }
    }

    public void attach(CellContext activity) {
        m_activity = activity;
    }

    public void detach(CellContext activity) {
        if (m_activity == activity) {
            m_activity = null;
        }
    }

    public OrderStateHolder getState() {
        return m_state;
    }

    public OrderStateHolder getOrderState() {
        return m_state;
    }

    public RecordCallback getPendingReport() {
        return m_report;
    }

    /** The report follows the record from now on (the one before is let go). */
    public void setReport(RecordCallback report) {
        unsubscribe(m_report);
        m_report = report;
        subscribe(report);
    }

    public Account getAccount() {
        return m_account;
    }

    public void setAccount(Account account) {
        m_account = account;
    }

    public double getBasePrice() {
        return m_basePrice;
    }

    /** The price the order is placed around; the order takes it while it has no price of its own. */
    public void setBasePrice(double basePrice) {
        m_basePrice = basePrice;
        if (Double.isNaN(m_state.getPrice())) {
            m_state.setPrice(basePrice);
        }
    }

    public Record getRecord() {
        return m_record;
    }

    public OrderRulesResponse getOrderRules() {
        return m_orderRules;
    }

    /** An order can go: a size, a contract and its rules. */
    public boolean isSubmittable() {
        return m_state.getQuantity() > 0 && m_record != null && m_orderRules != null;
    }

    /** The contract's data changed: the screen shows its prices again. */
    public void refresh() {
        CellContext activity = m_activity;
        if (activity != null) {
            activity.refreshPricePanel();
        }
    }

    /** The order takes this size; unless paused (auto price), it is placed at once. */
    public void setQuantity(int quantity, boolean paused) {
        m_state.setQuantity(quantity);
        if (!paused && isSubmittable()) {
            String localId = Long.toString(System.currentTimeMillis());
            OrderRequest request = createOrderRequest(OrderTypeToken.DEFAULT, localId);
            m_state.setPendingLocalId(localId);
            ControlRegistry.getInstance().sendOrderRequest(request, m_ticket.getOrderRequestHelper());
        }
    }

    /** The order placed from this screen, as the server's answer names it. */
    public void setOrderId(Long orderId) {
        m_orderId = orderId;
    }

    /** Cancels the order placed from this screen, once the server has named it. */
    public void cancelOrder() {
        if (m_orderId != null) {
            ControlRegistry.getInstance().sendOrder(OrdersRequest.createRequest(null, m_orderId, null, null), new OrderListener() { });
        }
    }

    /** The state's order (its type, or the given one when it has none) under the given local id. */
    public OrderRequest createOrderRequest(OrderTypeToken defaultType, String localId) {
        OrderTypeToken type = OrderTypeToken.forValue(m_state.getOrderTypeValue());
        if (OrderTypeToken.isUndefined(type)) {
            type = defaultType;
        }
        double price = type.hasLimitPrice() && !Double.isNaN(m_state.getPrice()) ? m_state.getPrice() : Double.MAX_VALUE;
        double auxPrice = type.hasAuxPrice() ? m_state.getAuxPrice() : Double.MAX_VALUE;
        return OrderRequest.create(m_account != null ? m_account.getAccountId() : null, m_conidExchange, m_state.getQuantity(), null, null,
                Contract.getDescription(m_record), type, m_state.getSide(), price, auxPrice, localId, null, null, false, null, null, null, false);
    }
}
