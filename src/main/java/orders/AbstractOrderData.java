package orders;

import account.Account;
import control.Record;

/**
 * An order's data as a ticket loads it into its fields: the ticket's own (OrderDataParcelable), a
 * new order's start values (OrderInit) or a working order's as its status reports it
 * (StatusRecordOrderData).
 */
public abstract class AbstractOrderData {

    /** The order is entered as an amount of money; null when the data doesn't say. */
    public abstract Boolean amountMode();

    /** A cash amount as a size at the order's limit price (whole units); null without a price. */
    public abstract Double convertQuantity(Double cash);

    /**
     * A new order's start values: the contract and side it opens on, entered as cash or as a size
     * (the ticket's origin and close flag stay the ticket's).
     */
    public static class OrderInit extends AbstractOrderData {
        private final Record m_record;
        private final String m_conidEx;
        private final char m_side;
        private final boolean m_cash;
        private final Account m_account;
        private final String m_orderId;

        public OrderInit(Record record, String conidEx, char side, boolean cash, Account account, String orderId,
                         String origin, boolean close) {
            m_record = record;
            m_conidEx = conidEx;
            m_side = side;
            m_cash = cash;
            m_account = account;
            m_orderId = orderId;
        }

        public String conidEx() { return m_conidEx != null || m_record == null ? m_conidEx : m_record.conidExch(); }
        public char side() { return m_side; }
        public Account account() { return m_account; }
        public String orderId() { return m_orderId; }

        @Override
        public Boolean amountMode() { return m_cash; }

        /** A new order has no price yet. */
        @Override
        public Double convertQuantity(Double cash) { return null; }
    }

    /** A working order's data as its status reports it. */
    public static class StatusRecordOrderData extends AbstractOrderData {
        private final Order m_order;

        public StatusRecordOrderData(Order order) {
            m_order = order;
        }

        public Order order() { return m_order; }

        @Override
        public Boolean amountMode() { return m_order.getAmount() != null; }

        @Override
        public Double convertQuantity(Double cash) {
            Object price = m_order.getLimitPrice();
            double p = price instanceof Number ? ((Number) price).doubleValue() : 0;
            return cash == null || p <= 0 ? null : Math.floor(cash / p);
        }
    }
}
