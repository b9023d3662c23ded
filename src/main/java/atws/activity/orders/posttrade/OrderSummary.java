package atws.activity.orders.posttrade;

import java.util.Collections;
import java.util.List;

import kotlin.Pair;

/**
 * One section of the post-trade list: an order of the screen (its id, note and description) with
 * its summary rows, label and value.
 */
public class OrderSummary {
    private final String m_id;
    private final String m_note;
    private final String m_description;
    private final List<Pair<String, String>> m_rows;

    public OrderSummary(String id, String note, String description, List<Pair<String, String>> rows) {
        m_id = id;
        m_note = note;
        m_description = description;
        m_rows = rows != null ? rows : Collections.emptyList();
    }

    public String getId() {
        return m_id;
    }

    public String getNote() {
        return m_note;
    }

    public String getDescription() {
        return m_description;
    }

    public List<Pair<String, String>> getRows() {
        return m_rows;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OrderSummary)) {
            return false;
        }
        OrderSummary other = (OrderSummary) o;
        return java.util.Objects.equals(m_id, other.m_id) && java.util.Objects.equals(m_note, other.m_note)
                && java.util.Objects.equals(m_description, other.m_description) && m_rows.equals(other.m_rows);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(m_id, m_note, m_description, m_rows);
    }
}
