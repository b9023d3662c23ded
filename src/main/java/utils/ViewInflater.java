package utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Inflating views, moving entries of the lists behind adapters, and reading JSON into objects.
 */
public final class ViewInflater {

    private static final long HIGHLIGHT_MILLIS = 600;

    private ViewInflater() {
    }

    /** The layout inflated for the parent, not attached to it. */
    public static View inflate(ViewGroup parent, int layoutId) {
        return inflate(parent, layoutId, false);
    }

    public static View inflate(ViewGroup parent, int layoutId, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, attach);
    }

    /** The layout inflated for the parent (added to it when attach) and faded in. */
    public static View animateView(ViewGroup parent, int layoutId, boolean attach) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (attach) {
            parent.addView(view);
        }
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(HIGHLIGHT_MILLIS).start();
        return view;
    }

    public static <T> void swap(List<T> items, int from, int to) {
        Collections.swap(items, from, to);
    }

    /** The entry at from taken out and put at to; the ones between shift by one. */
    public static <T> void moveItem(List<T> items, int from, int to) {
        items.add(to, items.remove(from));
    }

    /** The row at the position scrolled into view and shown pressed for a moment. */
    public static void highlight(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
        recyclerView.post(() -> {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                View view = holder.itemView;
                view.setPressed(true);
                view.postDelayed(() -> view.setPressed(false), HIGHLIGHT_MILLIS);
            }
        });
    }

    /** The JSON text read into an object of the class, or null when it is not valid JSON of it. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GsonFactory.create(true).fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.warning("Not JSON of " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
