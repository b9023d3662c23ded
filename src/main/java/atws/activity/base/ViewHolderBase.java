package atws.activity.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.HolderAdapter;

/**
 * Base of view holders.
 */
public abstract class ViewHolderBase {

    /**
     * A row of a HolderAdapter that shows one item of type T; a tap on the row goes to onItemClick.
     */
    public abstract static class Holder<T> extends RecyclerView.ViewHolder {
        public final HolderAdapter adapter;
        private boolean m_expanded;

        public Holder(View itemView, HolderAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(v -> onItemClick());
        }

        public abstract void bind(T item);

        /** Hands the tap to the adapter, with the row's current position. */
        public void onItemClick() {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && adapter != null) {
                adapter.onItemClick(position, itemView);
            }
        }

        /** Whether the row's children are shown; set before each bind. */
        public void setExpanded(boolean expanded) {
            m_expanded = expanded;
        }

        public boolean isExpanded() {
            return m_expanded;
        }
    }
}
