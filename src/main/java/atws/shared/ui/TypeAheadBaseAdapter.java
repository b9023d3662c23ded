package atws.shared.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Search-as-you-type results: the subclass gives the items and their holders; a holder shows its
 * item in bindItem.
 */
public abstract class TypeAheadBaseAdapter extends RecyclerView.Adapter<TypeAheadBaseAdapter.BaseHolder> {

    public abstract Object getItem(int position);

    /**
     * The position of item, or -1.
     */
    public abstract int findPosition(Object item);

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bindItem(getItem(position));
    }

    public abstract static class BaseHolder extends RecyclerView.ViewHolder {
        public final TypeAheadBaseAdapter parentAdapter;

        public BaseHolder(View itemView, TypeAheadBaseAdapter adapter) {
            super(itemView);
            parentAdapter = adapter;
            itemView.setOnClickListener(v -> resetWatchlistState());
        }

        public abstract void bindItem(Object item);

        /**
         * A tap on the row: an instrument row hands its contract on with no watchlist change.
         */
        public void resetWatchlistState() {
        }
    }
}
