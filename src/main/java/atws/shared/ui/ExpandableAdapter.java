package atws.shared.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A tree shown as a flat list: an expanded item is followed by its children. submitItems takes the
 * top level items and the positions (in the list shown) of the expanded ones; a click on an item
 * with children expands or collapses it.
 */
public abstract class ExpandableAdapter extends ActivityUtils {

    /**
     * An item that may have children.
     */
    public interface ExpandableItem {
        List getChildren();

        default int getChildCount() {
            List c = getChildren();
            return c != null ? c.size() : 0;
        }
    }

    private List m_topItems = new ArrayList();
    private final TreeSet<Integer> m_expanded = new TreeSet<>();

    public ExpandableAdapter() {
        super();
    }

    /**
     * Shows items with the ones at the given positions of the shown list expanded.
     */
    public void submitItems(List items, int... expandedPositions) {
        m_topItems = items != null ? new ArrayList(items) : new ArrayList();
        m_expanded.clear();
        List flat = new ArrayList();
        for (Object item : m_topItems) {
            int position = flat.size();
            flat.add(item);
            if (expandedPositions != null && contains(expandedPositions, position) && item instanceof ExpandableItem) {
                List children = ((ExpandableItem) item).getChildren();
                if (children != null && !children.isEmpty()) {
                    m_expanded.add(position);
                    flat.addAll(children);
                }
            }
        }
        m_items = flat;
        notifyDataSetChanged();
    }

    @Override
    public void submitItems(List items) {
        submitItems(items, (int[]) null);
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    public int[] getExpandedPositions() {
        int[] out = new int[m_expanded.size()];
        int i = 0;
        for (Integer p : m_expanded) {
            out[i++] = p;
        }
        return out;
    }

    public boolean isExpanded(int position) {
        return m_expanded.contains(position);
    }

    /**
     * Expands or collapses the item at position of the shown list.
     */
    public void toggleExpanded(int position) {
        Object item = getItem(position);
        if (!(item instanceof ExpandableItem) || ((ExpandableItem) item).getChildCount() == 0) {
            return;
        }
        List<Integer> expandedTop = new ArrayList<>();
        int shown = 0;
        for (Object top : m_topItems) {
            boolean expanded = m_expanded.contains(shown);
            if ((shown == position) != expanded) {
                expandedTop.add(expandedTop.size());
            } else {
                expandedTop.add(-1);
            }
            shown += 1 + (expanded ? ((ExpandableItem) top).getChildCount() : 0);
        }
        List<Integer> newExpanded = new ArrayList<>();
        int newShown = 0;
        int index = 0;
        for (Object top : m_topItems) {
            if (expandedTop.get(index++) >= 0) {
                newExpanded.add(newShown);
                newShown += ((ExpandableItem) top).getChildCount();
            }
            newShown++;
        }
        int[] positions = new int[newExpanded.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = newExpanded.get(i);
        }
        submitItems(m_topItems, positions);
    }

    @Override
    public void performItemClick(int position, android.view.View view) {
        toggleExpanded(position);
        super.performItemClick(position, view);
    }
}
