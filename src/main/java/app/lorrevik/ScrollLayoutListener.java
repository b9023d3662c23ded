package app.lorrevik;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.material.appbar.AppBarLayout;

import utils.Logger;

/**
 * Adds or removes SCROLL_FLAG_SCROLL on the collapsing child so the header scrolls away only when
 * the content doesn't fit. Each flag change asks for a new layout, which calls this listener
 * again.
 */
public class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public Runnable pendingAction;
    public final View scrollChild;
    public final ViewGroup scrollView;

    public ScrollLayoutListener(View scrollChild, ViewGroup scrollView) {
        this.scrollChild = scrollChild;
        this.scrollView = scrollView;
    }

    @Override
    public void onGlobalLayout() {
        final View llHostChild = scrollView.getChildAt(0);
        if (llHostChild != null) {
            final int childHeight = llHostChild.getHeight();
            final int scrollViewHeight = scrollView.getHeight();
            final int scrollViewPadding = scrollView.getPaddingTop() + scrollView.getPaddingBottom();
            final AppBarLayout.LayoutParams layoutParams =
                    (AppBarLayout.LayoutParams) scrollChild.getLayoutParams();
            // Content height plus the scroll view's vertical padding. For example, 900 + 16 + 16 =
            // 932.
            final int childTotalHeightWithPadding = childHeight + scrollViewPadding;

            //If flag SCROLL is enabled that means that content can be collapsed
            if ((layoutParams.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) > 0) {
                //If flag SCROLL_FLAG_EXIT_UNTIL_COLLAPSED is enabled that means that content is allowed
                //to be scrolled only until the outer container is at its collapsed height
                if ((layoutParams.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) > 0) {

                    // With EXIT_UNTIL_COLLAPSED the child's minimum height stays on screen. A 1000
                    // view with a 300 child of minimum height 100 leaves 1000 - 300 + 100 = 800.
                    if (childTotalHeightWithPadding <= scrollViewHeight - scrollChild.getHeight() + scrollChild.getMinimumHeight()) {
                        //If SCROLL flag is set but scroll content is less than maximum available space, SCROLL can be removed and content doesn't scroll
                        layoutParams.setScrollFlags(layoutParams.getScrollFlags() & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                        scrollChild.requestLayout();
                    }

                } else { // If flag SCROLL_FLAG_EXIT_UNTIL_COLLAPSED is not set, scroll content will become empty after collapse

                    // Here the child can scroll fully away, so the same sizes leave 1000 - 300 =
                    // 700.
                    if (childTotalHeightWithPadding <= scrollViewHeight - scrollChild.getHeight()) {
                        //If SCROLL flag is set but scroll content is less than maximum available space, SCROLL can be removed and content doesn't scroll
                        layoutParams.setScrollFlags(layoutParams.getScrollFlags() & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                        scrollChild.requestLayout();
                    }
                }
            } else { // If flag SCROLL is not set
                // Scrolling is switched on only when the content exceeds the whole scroll view
                // height.
                if (childTotalHeightWithPadding > scrollViewHeight) {
                    //If scroll content exceeds maximum available height, SCROLL flag should be added to enable scrolling and
                    // hiding of first-level content of the layout (used here as top bar)
                    layoutParams.setScrollFlags(layoutParams.getScrollFlags() | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                    scrollChild.requestLayout();
                }
            }
        } else {
            Logger.warning("ScrollView doesn't have a child in Order Edit screen. It is strange.");
        }

        // Runs at most once, after the next layout pass, even when the scroll view has no child.
        // It is cleared after running.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

    }
}
