package atws.shared.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import atws.activity.base.ViewHolderBase;
import atws.activity.navmenu.NavMenuItem;

/**
 * The rows of the navigation menu: the top items, each expanded item followed by its children. A tap on an item
 * with children expands or collapses it (with singleExpanded, expanding one collapses the others); a tap on
 * another row goes to the click handler.
 */
public abstract class NavMenuAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HolderAdapter {

    /** Handles a tap on a row that doesn't expand. */
    public interface ItemClickHandler {
        void onItemClick(NavMenuAdapterBase adapter, NavMenuItem item, View view);
    }

    private final boolean m_singleExpanded;
    private final Set<NavMenuItem> m_expanded = Collections.newSetFromMap(new IdentityHashMap<>());
    private List<NavMenuItem> m_items = new ArrayList<>();
    private ItemClickHandler m_clickHandler;

    /**
     * @param singleExpanded at most one section is expanded at a time
     */
    public NavMenuAdapterBase(boolean singleExpanded) {
        m_singleExpanded = singleExpanded;
    }

    /**
     * The top items; the items at expandedPositions (positions in items) start expanded.
     */
    public void setItems(List<NavMenuItem> items, int... expandedPositions) {
        m_items = items != null ? new ArrayList<>(items) : new ArrayList<>();
        m_expanded.clear();
        if (expandedPositions != null) {
            List<NavMenuItem> toExpand = new ArrayList<>();
            for (int p : expandedPositions) {
                if (p >= 0 && p < m_items.size()) {
                    toExpand.add(m_items.get(p));
                    if (m_singleExpanded) {
                        break;
                    }
                }
            }
            for (NavMenuItem item : toExpand) {
                expandAt(m_items.indexOf(item), false);
            }
        }
        notifyDataSetChanged();
    }

    public List<NavMenuItem> getItems() {
        return m_items;
    }

    public void setItemClickHandler(ItemClickHandler handler) {
        m_clickHandler = handler;
    }

    @Override
    public Object getItemAt(int position) {
        return position >= 0 && position < m_items.size() ? m_items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    /** The row of the item, or RecyclerView.NO_POSITION when it isn't shown. */
    public int findPosition(NavMenuItem item) {
        for (int i = 0; i < m_items.size(); i++) {
            if (m_items.get(i) == item) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public boolean isExpandedAt(int position) {
        Object item = getItemAt(position);
        return item != null && m_expanded.contains(item);
    }

    /** Shows the children of the item at position right below it. */
    public void expandAt(int position) {
        expandAt(position, true);
    }

    public void collapseAt(int position) {
        NavMenuItem item = (NavMenuItem) getItemAt(position);
        if (item != null && m_expanded.remove(item)) {
            int count = item.getChildCount();
            for (int i = 0; i < count && position + 1 < m_items.size(); i++) {
                m_items.remove(position + 1);
            }
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    private void expandAt(int position, boolean notify) {
        NavMenuItem item = (NavMenuItem) getItemAt(position);
        if (item == null || item.getChildCount() == 0 || m_expanded.contains(item)) {
            return;
        }
        if (m_singleExpanded) {
            for (NavMenuItem other : new ArrayList<>(m_expanded)) {
                collapseAt(findPosition(other));
            }
            position = findPosition(item);
        }
        List<?> children = item.getChildren();
        for (int i = 0; i < children.size(); i++) {
            m_items.add(position + 1 + i, (NavMenuItem) children.get(i));
        }
        m_expanded.add(item);
        if (notify) {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    /** A tap on the row at position: expands or collapses an item with children, else hands it on. */
    @Override
    public void onItemClick(int position, View view) {
        NavMenuItem item = (NavMenuItem) getItemAt(position);
        if (item == null) {
            return;
        }
        if (item.getChildCount() > 0) {
            if (isExpandedAt(position)) {
                collapseAt(position);
            } else {
                expandAt(position);
            }
        } else if (m_clickHandler != null) {
            m_clickHandler.onItemClick(this, item, view);
        }
    }

    /**
     * Collapses and forgets the expanded sections.
     */
    public void resetState() {
        for (NavMenuItem item : new ArrayList<>(m_expanded)) {
            collapseAt(findPosition(item));
        }
        m_expanded.clear();
    }

    /** Binds a row: a ViewHolderBase.Holder (told first whether it is expanded), or a menu row (a card). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderBase.Holder) {
            ((ViewHolderBase.Holder) holder).setExpanded(isExpandedAt(position));
            ((ViewHolderBase.Holder) holder).bind(getItemAt(position));
        } else if (holder instanceof MenuAdapter.MenuViewHolder) {
            ((MenuAdapter.MenuViewHolder) holder).bind(getItemAt(position));
        }
    }
}
