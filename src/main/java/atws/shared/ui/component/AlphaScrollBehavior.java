package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An app bar over the content that fades as the content scrolls up (gone after its own height)
 * and comes back as it scrolls down; the bar doesn't move.
 */
public class AlphaScrollBehavior extends AppBarLayout.Behavior {
    private int m_scrolled;

    public AlphaScrollBehavior() {
    }

    public AlphaScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild,
                                       @NonNull View target, int nestedScrollAxes, int type) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // The content scrolls itself; only the bar's opacity follows.
        int height = Math.max(1, child.getHeight());
        m_scrolled = Math.max(0, Math.min(height, m_scrolled + dy));
        child.setAlpha(1f - (float) m_scrolled / height);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (dyUnconsumed < 0) {
            // The content is at its top: the bar shows fully.
            m_scrolled = 0;
            child.setAlpha(1f);
        }
    }
}
