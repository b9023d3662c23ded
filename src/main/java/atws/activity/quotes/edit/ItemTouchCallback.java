/*
 * Turns RecyclerView ItemTouchHelper gestures into calls on an ItemTouchListener for watchlist
 * edit rows. ItemTouchHelper drives the methods here: onSelectedChanged reports a row being picked
 * up, and onMove reports each drag step as a pair of adapter positions. onSwiped reports a
 * finished swipe, and clearView reports the end of the gesture. Select, clear and swipe events
 * reach the listener only for WatchlistEditAdapter.ItemViewHolder instances, while moves are
 * forwarded for any holder.
 */
package atws.activity.quotes.edit;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public final ItemTouchListener listener;
    /**
     * When false, ItemTouchHelper starts no swipe even though getMovementFlags still offers swipe
     * directions; the one-argument constructor leaves it false.
     */
    public final boolean swipeEnabled;

    public interface ItemTouchListener {

        void onItemSelected(WatchlistEditAdapter.ItemViewHolder holder);

        void onItemMoved(int from, int to);

        void onItemCleared(WatchlistEditAdapter.ItemViewHolder holder);

        void onItemSwiped(int pos, WatchlistEditAdapter.ItemViewHolder holder);

    }

    public ItemTouchCallback(ItemTouchListener listener) {
        this(listener, false);
    }

    public ItemTouchCallback(ItemTouchListener listener, boolean swipeEnabled) {
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof WatchlistEditAdapter.ItemViewHolder) {
            WatchlistEditAdapter.ItemViewHolder holder = (WatchlistEditAdapter.ItemViewHolder) viewHolder;
            listener.onItemCleared(holder);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The same drag and swipe flags are returned for every holder, whatever its type or
        // content.
        int swipeFlags = 12;
        return makeMovementFlags(3, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press dragging is off, so a drag starts only when code calls
        // ItemTouchHelper.startDrag, as QuotesPageEditBaseActivity.onStartDrag does.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking the
        // dragged holder at the target's position.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state arrives when a gesture ends and is handled through clearView, so the
        // listener hears only the start of a drag or swipe here.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof WatchlistEditAdapter.ItemViewHolder) {
            WatchlistEditAdapter.ItemViewHolder holder = (WatchlistEditAdapter.ItemViewHolder) viewHolder;
            listener.onItemSelected(holder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (viewHolder instanceof WatchlistEditAdapter.ItemViewHolder) {
            listener.onItemSwiped(viewHolder.getAdapterPosition(), (WatchlistEditAdapter.ItemViewHolder) viewHolder);
        }
    }

}
