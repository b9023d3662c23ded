package sorting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import utils.SortableRow;

/**
 * Compares the rows of a table for sorting. The base order is the rows' order before sorting (as
 * given to setItems): a subclass compares by what it sorts on and falls back to it for equal rows.
 */
public class SortComparator implements Comparator<Object> {
    private List m_items = new ArrayList();

    /** The rows about to be sorted, in their order before sorting. */
    public void setItems(List items) {
        m_items = items != null ? items : new ArrayList();
    }

    public int compareItems(SortableRow item1, SortableRow item2) {
        return compareRows(item1, item2);
    }

    /** The base order: the rows' order before sorting. */
    public int compareRows(SortableRow left, SortableRow right) {
        return Integer.compare(m_items.indexOf(left), m_items.indexOf(right));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((SortableRow) o1, (SortableRow) o2);
    }
}
