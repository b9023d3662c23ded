package atws.shared.ui.table;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the table's rows out one under the other. The leading columns of each row stay in place;
 * the scrolling part of every row (the views marked by FixedColumnRowLayout.markScrollable) moves
 * sideways together, by one offset kept here, as far as the widest row reaches.
 */
public class FixedColumnTableLayoutManager extends LinearLayoutManager {
    public final int fixedColumnWidth;
    public int scrollOffset;
    public boolean scrollSynced = true;
    public OneWayScrollPaceableRecyclerView.HScrollListener horizontalScrollListener;
    public boolean hScrolling;

    public FixedColumnTableLayoutManager(Context context, int fixedColumnWidth) {
        super(context, VERTICAL, false);
        this.fixedColumnWidth = fixedColumnWidth;
    }

    /**
     * extraWidth: what the rows lose besides the leading columns (a padding); fixedColumns false: the
     * leading columns scroll with the rest, so only extraWidth stays in place.
     */
    public FixedColumnTableLayoutManager(Context context, int fixedColumnWidth, int extraWidth, boolean fixedColumns) {
        this(context, (fixedColumns ? fixedColumnWidth : 0) + extraWidth);
    }

    public void setHorizontalScrollListener(OneWayScrollPaceableRecyclerView.HScrollListener listener) {
        horizontalScrollListener = listener;
    }

    /** While not synced, the rows keep the offset they have and sideways scrolling stops. */
    public void setScrollSynced(boolean synced) {
        scrollSynced = synced;
        if (synced) {
            applyOffset();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollSynced && maxOffset() > 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(maxOffset(), scrollOffset + dx));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        applyOffset();
        notifyHScroll(consumed != 0);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyHScroll(false);
        }
    }

    private void notifyHScroll(boolean scrolling) {
        if (hScrolling != scrolling) {
            hScrolling = scrolling;
            if (horizontalScrollListener != null) {
                horizontalScrollListener.onHScroll(scrolling);
            }
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scrollOffset = Math.min(scrollOffset, maxOffset());
        applyOffset();
    }

    /** How far the scrolling parts reach beyond the screen. */
    public int maxOffset() {
        int max = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (View part : FixedColumnRowLayout.scrollableParts(child)) {
                max = Math.max(max, part.getWidth() - (getWidth() - fixedColumnWidth));
            }
        }
        return max;
    }

    public void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            for (View part : FixedColumnRowLayout.scrollableParts(getChildAt(i))) {
                part.setTranslationX(-scrollOffset);
            }
        }
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean frozen;
    public boolean scrollPending;

    /** Frozen while a page's saved layout state is restored; unfreezing lays the rows out again. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        if (!frozen) {
            requestLayout();
        }
    }

    public void setLayoutFrozen(boolean frozen) {
        setFrozen(frozen);
    }

    /** A scroll is waiting for the next layout: the offset is not applied until then. */
    public void setScrollPending(boolean pending) {
        scrollPending = pending;
    }

    public void setForceLayout(boolean force) {
        if (force) {
            removeAllViews();
            requestLayout();
        }
    }

    /** Lays the rows out again, as when the rows changed size. */
    public void requestRelayout() {
        requestLayout();
    }

    public int findFirstVisibleRow() {
        return findFirstVisibleItemPosition();
    }

    public int findLastVisibleRow() {
        return findLastVisibleItemPosition();
    }

    public int getFirstVisibleRow() {
        return findFirstVisibleRow();
    }

    public int getLastVisibleRow() {
        return findLastVisibleRow();
    }

    /** The first row shown whole. */
    public int getFirstVisibleColumn() {
        return findFirstCompletelyVisibleItemPosition();
    }
}
