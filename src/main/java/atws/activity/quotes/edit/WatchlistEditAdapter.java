/*
 * Backs an editable RecyclerView list of TableRow2 rows that can be toggled by tapping and
 * reordered by dragging a handle. Each ItemViewHolder binds one row. A tap flips the row's
 * selection through the enclosing adapter's toggleItem, which calls the adapter's
 * EditListener.onItemsChanged. An ACTION_DOWN on the handle asks the holder's own listener to
 * start a drag. The ItemTouchListener callbacks then reorder the shared items list and highlight
 * the dragged holder. The class is abstract, so subclasses supply view creation and binding.
 */
package atws.activity.quotes.edit;

import atws.app.R;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.table.TableRow2;
import atws.shared.util.BaseUIUtil;

import java.util.ArrayList;

import utils.ViewInflater;

public abstract class WatchlistEditAdapter<T extends TableRow2> extends RecyclerView.Adapter implements ItemTouchCallback.ItemTouchListener {
    public final EditListener listener;
    /**
     * Stored by reference, not copied, so the caller and getItems see the same list that
     * onItemMoved reorders.
     */
    public ArrayList<T> items;

    public WatchlistEditAdapter(ArrayList<T> items, EditListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The list is reordered before notifyItemMoved, so the adapter's data already matches the
        // new positions when RecyclerView reacts.
        ViewInflater.moveItem(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSelected(WatchlistEditAdapter.ItemViewHolder holder) {
        holder.setHighlighted(true);
    }

    @Override
    public void onItemCleared(WatchlistEditAdapter.ItemViewHolder holder) {
        holder.setHighlighted(false);
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public final int countItems() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    public T getItem(int pos) {
        return items.get(pos);
    }

    public EditListener getListener() {
        return listener;
    }

    /**
     * A null row is ignored and sends no notification. Otherwise the selection flips on each call,
     * so two taps restore the original state.
     */
    public void toggleItem(T row) {
        if (row != null) {
            row.setSelected(!row.isSelected());
            EditListener listener = this.listener;
            if (listener != null) {
                listener.onItemsChanged();
            }
        }
    }

    /**
     * Turns off both tap and drag, so bind attaches no click listener and hides the handle.
     */
    public class ReadOnlyItemViewHolder extends ItemViewHolder {
        public ReadOnlyItemViewHolder(View v, EditListener listener) {
            super(v, listener);
        }

        @Override
        public boolean isClickEnabled(T row) {
            return false;
        }

        @Override
        public boolean isHandleTouchEnabled(T row) {
            return false;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final View handleView;
        public final EditListener listener;
        public final int backgroundColor;

        public ItemViewHolder(View v, EditListener listener) {
            super(v);
            rootView = v;
            handleView = v.findViewById(R.id.handle);
            // The theme's windowBackground colour, resolved once per holder and used as the
            // highlight while the row is dragged.
            backgroundColor = BaseUIUtil.getViewThemeColor(v, android.R.attr.windowBackground);
            this.listener = listener;
        }

        public void bind(final T row) {
            if (isClickEnabled(row)) {
                rootView.setOnClickListener(v -> onItemClick(row));
            }
            if (handleView != null) {
                if (isHandleTouchEnabled(row)) {
                    handleView.setOnTouchListener(this::onHandleTouch);
                } else {
                    // The handle is set to GONE rather than just hidden, so it takes no space on
                    // rows whose handle touch is disabled.
                    BaseUIUtil.setVisibleOrGone(handleView, false);
                }
            }
        }

        public boolean isClickEnabled(T row) {
            return true;
        }

        public boolean isHandleTouchEnabled(T row) {
            return true;
        }

        private void onItemClick(T row) {
            onToggle(row);
        }

        /**
         * A drag starts only on ACTION_DOWN. Returning false leaves the touch unconsumed, so the
         * handle's own touch handling still runs.
         */
        protected boolean onHandleTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(this);
            }
            return false;
        }

        /**
         * Toggle item in the list.
         */
        public void onToggle(T row) {
            toggleItem(row);
        }

        /**
         * Passing false removes the background completely; it does not restore any earlier
         * background.
         */
        public void setHighlighted(boolean force) {
            rootView.setBackground(force ? new ColorDrawable(backgroundColor) : null);
        }
    }

    public interface EditListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);

        void onItemsChanged();

        /**
         * These hooks have empty defaults, so implementors need only the drag and change
         * callbacks.
         */
        default void onShowStart() {}

        default void onShowEnd() {}
    }
}
