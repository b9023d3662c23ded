/*
 * A sliding pane layout whose panel lets touches pass through except where they end inside it. A
 * tap inside the partly open panel closes the pane, and while the pane is fully open, taps inside
 * the panel are swallowed so they never reach the content beneath. A slide listener keeps
 * isFullyOpen current, and onTouchEvent records at each ACTION_DOWN whether the pane was fully
 * open and where the touch began; ACTION_UP uses both to tell a tap from a drag.
 */
package atws.activity.orders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import utils.Logger;

/**
 * Also intercept clicks on the panel and closes it, if visible but otherwise lets clicks go through
 */
public class TransparentSlidingPaneLayout extends SlidingPaneLayout {
    /**
     * Indicates if panel is already fully opened.
     */
    public boolean isFullyOpen;

    /**
     * System touch slop in pixels: an UP within this horizontal distance of its DOWN counts as a
     * tap.
     */
    public final int touchSlop;

    /**
     * True when the gesture began with the pane fully open; such gestures never close the pane on
     * UP.
     */
    public boolean touchWhenClosed;
    public float downX;

    public TransparentSlidingPaneLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        installSlideListener();
    }

    public final void installSlideListener() {
        addPanelSlideListener(new SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(@NonNull View panel, float slideOffset) {
                // Consume clicks from the chart when the panel is fully opened
                isFullyOpen = slideOffset == 1;
            }
        });
    }

    /**
     * Hit test against the panel's bounds; with subtractPadding, the leading padding (left in LTR,
     * right in RTL) is excluded.
     */
    public final boolean isTouchInsidePanel(View panel, int x, int y, boolean subtractPadding) {
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            int paddingRight = subtractPadding ? panel.getPaddingRight() : 0;
            return x <= panel.getRight() - paddingRight && x > panel.getLeft()
                    && y >= panel.getTop()
                    && y < panel.getBottom();
        } else {
            int paddingLeft = subtractPadding ? panel.getPaddingLeft() : 0;
            return x >= panel.getLeft() + paddingLeft && x < panel.getRight()
                    && y >= panel.getTop()
                    && y < panel.getBottom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // The second child is treated as the panel.
        View panel = getChildAt(1);

        final int action = event.getActionMasked();
        boolean fullyOpen = isFullyOpen;
        boolean touchInsidePanel = isTouchInsidePanel(panel, (int) x, (int) y, fullyOpen);

        if (action == MotionEvent.ACTION_UP && touchInsidePanel) {
            if (fullyOpen) {
                // Don't trigger chart clicks
                return true;
            }
            // on UP close panel
            Logger.trace("UP, touchWhenClosed=" + touchWhenClosed);
            if (!touchWhenClosed && Math.abs(x - downX) <= touchSlop) {
                closePane();
            }
        }

        // Base handling runs for every event, so dragging the pane still works.
        boolean result = super.onTouchEvent(event);

        if (action == MotionEvent.ACTION_DOWN) {
            touchWhenClosed = fullyOpen;
            downX = x;
            // Returning the base result only for a DOWN inside the panel keeps the rest of that
            // gesture coming here; every other event returns false.
            if (touchInsidePanel) {
                return result;
            }
        }
        return false;
    }
}
