/*
 * Draws the theme's list divider above a row when the row before it has a "bottom" view type and
 * the row itself has a "top" view type, using the type numbers DataItemAdapter reports.
 * getItemOffsets reserves the divider's intrinsic height at the top of such rows, and onDraw
 * paints the divider into that gap. Both decide through shouldDrawDivider, so reserved space and
 * drawn dividers match. Without a listDivider in the theme, no space is reserved and nothing is
 * drawn.
 */
package atws.activity.lorvavia.directdebit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;

import utils.Logger;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public final Rect bounds = new Rect();
    public Drawable divider;

    public DividerDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        // Index 0 is listDivider, the only entry in ATTRS; a null result is logged and leaves
        // dividers off.
        if ((divider = styledAttributes.getDrawable(0)) == null) {
            Logger.warning("@android:attr/listDivider was not set in the theme used for this LorvaViaDdItemDecoration. Please set that attribute all call setDrawable()");
        }
        // A TypedArray must be recycled once read.
        styledAttributes.recycle();
    }

    public final boolean isDividerBetween(int top, int bottom, Adapter<?> adapter) {
        // Example: a chevron row (1) above a header (0) gets a divider, but a header above a
        // chevron row does not, because 0 is not a bottom type.
        return isBottomType(adapter.getItemViewType(top)) && isTopType(adapter.getItemViewType(bottom));
    }

    public final boolean shouldDrawDivider(View view, RecyclerView parent, Adapter<?> adapter) {
        int position = parent.getChildAdapterPosition(view);
        // The first row never gets a divider, and NO_POSITION (-1) is excluded by the same check.
        return position >= 1 && isDividerBetween(position - 1, position, adapter);
    }

    // View types that may have a divider above them
    public final boolean isTopType(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 9:
            case 10:
            case 0:
            case 6:
                return true;
            default:
                return false;
        }
    }

    // View types that may have a divider below them
    public final boolean isBottomType(int type) {
        switch (type) {
            case 1:
            case 3:
            case 9:
            case 8:
            case 4:
            case 10:
            case 6:
            case 7:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null) {
            final Adapter<?> adapter = parent.getAdapter();
            if (adapter != null && shouldDrawDivider(view, parent, adapter)) {
                // Only the top edge is offset, which is where onDraw paints.
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                return;
            }
        }
        outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        final Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        c.save();
        try {
            final int left;
            final int right;
            // When the list clips to its padding, dividers are kept within the padded area.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                if (shouldDrawDivider(child, parent, adapter)) {
                    parent.getDecoratedBoundsWithMargins(child, bounds);
                    // Adding translationY makes the divider follow a row while it is animated.
                    final int top = bounds.top + Math.round(child.getTranslationY());
                    final int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        } finally {
            // Restoring in finally balances the save even if drawing throws.
            c.restore();
        }
    }
}
