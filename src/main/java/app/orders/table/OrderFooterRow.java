package app.orders.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The footer row at the end of an orders list: the labels it names on one line and the colour
 * (a colour resource) of its marker. It holds no order: it is fixed, not sorted and not selectable.
 */
public class OrderFooterRow extends OrderRow {
    private final List<String> m_labels;
    private final int m_colorCode;

    public OrderFooterRow(List<String> labels, int colorCode) {
        m_labels = labels != null ? new ArrayList<>(labels) : new ArrayList<>();
        m_colorCode = colorCode;
    }

    public List<String> labels() {
        return Collections.unmodifiableList(m_labels);
    }

    public int colorCode() {
        return m_colorCode;
    }

    @Override
    public String getKey() {
        return "footer";
    }
}
