package orders;

import java.util.List;

/**
 * The chain an order stands in with the orders attached to it (a parent order, then its attached orders in
 * order): where the order stands in it, which the orders list draws as connectors between the chain's rows.
 */
public class OrderChain {
    private final List<OrderInfo> m_orders;
    private final int m_index;

    /** The chain's orders, parent first, and the index of the order this chain belongs to. */
    public OrderChain(List<OrderInfo> orders, int index) {
        m_orders = orders;
        m_index = index;
    }

    /** The order is the chain's last. */
    public boolean isLast() {
        return m_index == m_orders.size() - 1;
    }

    /** The order is an attached one: its row stands indented under its parent's. */
    public boolean hasIndent() {
        return m_index > 0;
    }

    /**
     * The connectors of the order's row, the same at every level of its size bar: a line to the row above unless it
     * is the first, a line to the row below unless it is the last, the corner that opens the chain on the parent's
     * row and the one that closes it on the last attached order's row; none for an order alone.
     */
    public Link getLink(int level) {
        boolean first = m_index == 0;
        boolean last = isLast();
        boolean single = m_orders.size() < 2;
        return new Link(!first && !single, !last && !single, first && !single, last && !single);
    }

    /** How one row of the chain connects with its neighbours. */
    public static class Link {
        private final boolean m_topConnector;
        private final boolean m_bottomConnector;
        private final boolean m_topCorner;
        private final boolean m_bottomCorner;

        public Link(boolean topConnector, boolean bottomConnector, boolean topCorner, boolean bottomCorner) {
            m_topConnector = topConnector;
            m_bottomConnector = bottomConnector;
            m_topCorner = topCorner;
            m_bottomCorner = bottomCorner;
        }

        public boolean hasTopConnector() {
            return m_topConnector;
        }

        public boolean hasBottomConnector() {
            return m_bottomConnector;
        }

        public boolean hasTopCorner() {
            return m_topCorner;
        }

        public boolean hasBottomCorner() {
            return m_bottomCorner;
        }
    }
}
