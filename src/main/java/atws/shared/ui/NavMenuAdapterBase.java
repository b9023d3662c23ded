package atws.shared.ui;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.ViewHolderBase;
import atws.activity.navmenu.NavMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The items of the navigation menu, with the positions of the expanded sections.
 */
public abstract class NavMenuAdapterBase extends RecyclerView.Adapter<ViewHolderBase.Holder<?>> implements HolderAdapter {

    private final boolean m_singleExpanded;
    private final TreeSet<Integer> m_expanded = new TreeSet<>();
    private List<NavMenuItem> m_items = new ArrayList<>();

    /**
     * @param singleExpanded at most one section is expanded at a time
     */
    public NavMenuAdapterBase(boolean singleExpanded) {
        m_singleExpanded = singleExpanded;
    }

    public void setItems(List<NavMenuItem> items, int... expandedPositions) {
        m_items = items != null ? new ArrayList<>(items) : new ArrayList<>();
        m_expanded.clear();
        if (expandedPositions != null) {
            for (int p : expandedPositions) {
                m_expanded.add(p);
                if (m_singleExpanded) {
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<NavMenuItem> getItems() {
        return m_items;
    }

    @Override
    public Object getItemAt(int position) {
        return position >= 0 && position < m_items.size() ? m_items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    public boolean isExpanded(int position) {
        return m_expanded.contains(position);
    }

    public void setExpanded(int position, boolean expanded) {
        if (expanded) {
            if (m_singleExpanded) {
                m_expanded.clear();
            }
            m_expanded.add(position);
        } else {
            m_expanded.remove(position);
        }
        notifyDataSetChanged();
    }

    public int[] getExpandedPositions() {
        int[] out = new int[m_expanded.size()];
        int i = 0;
        for (Integer p : m_expanded) {
            out[i++] = p;
        }
        return out;
    }

    /**
     * Forgets the expanded sections.
     */
    public void resetState() {
        m_expanded.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(ViewHolderBase.Holder<?> holder, int position) {
        ((ViewHolderBase.Holder) holder).bind(getItemAt(position));
    }
}
