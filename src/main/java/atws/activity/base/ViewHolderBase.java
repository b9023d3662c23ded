package atws.activity.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.HolderAdapter;

/**
 * Base of view holders.
 */
public abstract class ViewHolderBase {

    /**
     * A row of a HolderAdapter that shows one item of type T.
     */
    public abstract static class Holder<T> extends RecyclerView.ViewHolder {
        public final HolderAdapter adapter;

        public Holder(View itemView, HolderAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        public abstract void bind(T item);
    }
}
