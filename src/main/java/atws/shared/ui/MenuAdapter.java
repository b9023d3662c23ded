package atws.shared.ui;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * A list of items in a RecyclerView that the user clicks and selects. The items come from the
 * subclass (getItem, getItemCount) or from setItems; a click selects the item, between the
 * minimum and maximum count of selected items given (0 and 0: no selection), and tells the
 * click listener.
 */
public abstract class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A click on an item.
     */
    public interface ItemClickListener<T> {
        void onItemClick(MenuAdapter adapter, T item, View view);
    }

    private final int m_minSelected;
    private final int m_maxSelected;
    private final TreeSet<Integer> m_selected = new TreeSet<>();
    private ItemClickListener m_listener;
    protected List m_items = new ArrayList();

    public MenuAdapter() {
        this(0, 0);
    }

    public MenuAdapter(int minSelected, int maxSelected) {
        m_minSelected = minSelected;
        m_maxSelected = maxSelected;
    }

    // ---- items ----

    public Object getItem(int position) {
        return m_items.get(position);
    }

    public Object getItemAt(int position) {
        return getItem(position);
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    public int getItemPosition(Object item) {
        for (int i = 0; i < getItemCount(); i++) {
            Object o = getItem(i);
            if (o == item || (o != null && o.equals(item))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows items, with the given positions selected.
     */
    public void setItems(List items, int... selected) {
        m_items = items != null ? new ArrayList(items) : new ArrayList();
        m_selected.clear();
        if (selected != null) {
            for (int p : selected) {
                if (p >= 0 && p < m_items.size()) {
                    m_selected.add(p);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void submitItems(List items) {
        setItems(items);
    }

    public List getItems() {
        return Collections.unmodifiableList(m_items);
    }

    // ---- clicks ----

    public void setItemClickListener(ItemClickListener listener) {
        m_listener = listener;
    }

    public void setOnRecordClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    public ItemClickListener getItemClickListener() {
        return m_listener;
    }

    public void performItemClick(int position) {
        performItemClick(position, null);
    }

    /**
     * Selects the item at position (when selection is on) and tells the listener.
     */
    public void performItemClick(int position, View view) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if (m_maxSelected > 0) {
            toggleSelection(position);
        }
        if (m_listener != null) {
            m_listener.onItemClick(this, getItem(position), view);
        }
    }

    // ---- selection ----

    public boolean isSelectable() {
        return m_maxSelected > 0;
    }

    public boolean isSelected(int position) {
        return m_selected.contains(position);
    }

    /**
     * Selects or unselects position. With room for one item, selecting replaces the selection; the
     * last item of a required selection can't be unselected.
     */
    public void toggleSelection(int position) {
        if (m_selected.contains(position)) {
            if (m_selected.size() > m_minSelected) {
                m_selected.remove(position);
                notifyItemChanged(position);
            }
        } else {
            if (m_maxSelected == 1) {
                for (Integer old : new ArrayList<>(m_selected)) {
                    m_selected.remove(old);
                    notifyItemChanged(old);
                }
            } else if (m_selected.size() >= m_maxSelected) {
                return;
            }
            m_selected.add(position);
            notifyItemChanged(position);
        }
    }

    public void setSelection(int... positions) {
        m_selected.clear();
        if (positions != null) {
            for (int p : positions) {
                m_selected.add(p);
            }
        }
        notifyDataSetChanged();
    }

    public int[] getSelectedPositions() {
        int[] out = new int[m_selected.size()];
        int i = 0;
        for (Integer p : m_selected) {
            out[i++] = p;
        }
        return out;
    }

    /**
     * The selected items, or null when none is.
     */
    public List getSelectedItems() {
        if (m_selected.isEmpty()) {
            return null;
        }
        List out = new ArrayList();
        for (Integer p : m_selected) {
            if (p < getItemCount()) {
                out.add(getItem(p));
            }
        }
        return out;
    }

    // ---- binding ----

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MenuViewHolder) {
            bindMenuItem((MenuViewHolder) holder, position);
        }
    }

    /**
     * Binds the item at position and its selected state.
     */
    public void bindMenuItem(MenuViewHolder holder, int position) {
        holder.itemView.setSelected(isSelected(position));
        holder.itemView.setActivated(isSelected(position));
        holder.bindTo(getItem(position));
    }

    /**
     * A row: onBind (or bindItem, bind) shows the item; a click runs onClick (or onItemClick).
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public final MenuAdapter adapter;

        public MenuViewHolder(View itemView, MenuAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(v -> onClick());
        }

        final void bindTo(Object item) {
            onBind(item);
            bindItem(item);
            bind(item);
        }

        public void onBind(Object item) {
        }

        public void bindItem(Object item) {
        }

        public void bind(Object item) {
        }

        public void onClick() {
            onItemClick();
        }

        public void onItemClick() {
            if (adapter != null) {
                adapter.performItemClick(getAdapterPosition(), itemView);
            }
        }

        /**
         * The swipe and drag directions of the row; none by default.
         */
        public int getMovementFlags() {
            return 0;
        }

        public void onSwiped(int direction) {
        }
    }

    /**
     * Lets rows be swiped as their holders allow (getMovementFlags, onSwiped).
     */
    public static class TouchCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            return holder instanceof MenuViewHolder ? ((MenuViewHolder) holder).getMovementFlags() : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            if (holder instanceof MenuViewHolder) {
                ((MenuViewHolder) holder).onSwiped(direction);
            }
        }
    }
}
