package atws.activity.orders.posttrade;

import java.util.Collections;
import java.util.List;

/**
 * What the post-trade screen shows of an order that stands in an OCA group: the summaries of the
 * group's orders (the list's sections) and their notes. It is loaded once the group's orders have
 * come.
 */
public class PostTradeState {
    private final boolean m_hasOcaGroup;
    private final List<OrderSummary> m_items;

    /** The notes are the summaries' own (each section shows its order's note). */
    public PostTradeState(boolean hasOcaGroup, List<OrderSummary> items, List<String> notes) {
        m_hasOcaGroup = hasOcaGroup;
        m_items = items != null ? items : Collections.emptyList();
    }

    public boolean hasOcaGroup() {
        return m_hasOcaGroup;
    }

    public boolean isLoaded() {
        return !m_items.isEmpty();
    }

    public List<OrderSummary> getItems() {
        return m_items;
    }

    /** How many orders the group holds. */
    public int getAmount() {
        return m_items.size();
    }
}
