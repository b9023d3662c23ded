/*
 * Base activity that passes subscription activity on to every added fragment exposing a
 * subscription, copies integer extras into fragment arguments, and switches how the app bar and
 * the top content view react to scrolling. appBarContainer and topView must be assigned before the
 * behavior setters can succeed; each setter returns false instead of failing when its view is
 * missing or not laid out in a CoordinatorLayout. applyToolbarBehavior records the new mode only
 * when all three layout changes succeed, so a failed attempt is tried again on the next call with
 * the same mode.
 */
package atws.activity.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.TwsCollapsingLayout;
import atws.shared.ui.component.AlphaScrollBehavior;
import atws.shared.ui.component.NoScrollBehavior;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public abstract class BaseFragmentActivity extends BriviNexActivity {

    public enum ToolbarBehavior {
        DISABLED, NONE, ALPHA, SHRINK
    }

    /**
     * DISABLED is the starting mode and is never applied, so the first request for any other mode
     * always passes the change check.
     */
    public ToolbarBehavior toolbarBehavior = ToolbarBehavior.DISABLED;
    public ViewGroup appBarContainer;
    public View topView;

    @Override
    public void onCreateContent(final Bundle savedInstanceState) {
        logLifecycle("BaseFragmentActivity.onCreateGuarded()");
    }

    /**
     * The activity's own subscriptions are toggled first; then each added fragment that implements
     * ActivityCallbacks gets the same state, skipping null list entries and fragments without a
     * subscription.
     */
    @Override public void setSubscriptionsActive(boolean active) {
        super.setSubscriptionsActive(active);
        List<Fragment> fragments = getFragmentList();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if ((fragment != null) && fragment.isAdded() && (fragment instanceof ActivityCallbacks)) {
                    BaseSubscription subscription = ((ActivityCallbacks)fragment).getSubscription4();
                    if (subscription != null) {
                        subscription.setActive(active);
                    }
                }
            }
        }
    }

    public List getFragmentList() {
        return getSupportFragmentManager().getFragments();
    }

    /**
     * -1 is the missing-value marker, so an extra whose value is -1 is not copied; the fragment's
     * arguments bundle is created when it has none.
     */
    public void copyIntExtraToArguments(String key, Fragment fragment) {
        int value = getIntent().getIntExtra(key, -1);
        if (value != -1) {
            Bundle arguments = fragment.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                fragment.setArguments(arguments);
            }
            arguments.putInt(key, value);
        }
    }

    public final boolean setContainerBehavior(CoordinatorLayout.Behavior behavior) {
        ViewGroup.LayoutParams lp;
        if (appBarContainer != null
                && (lp = appBarContainer.getLayoutParams()) instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) lp).setBehavior(behavior);
            appBarContainer.requestLayout();
            return true;
        }
        return false;
    }

    public void setToolbarBehavior(ToolbarBehavior toolbarBehavior, boolean expand) {
        applyToolbarBehavior(toolbarBehavior, expand, null);
    }

    public void applyToolbarBehavior(ToolbarBehavior toolbarBehavior, boolean expand, Boolean expand2) {
        // Example: ALPHA while SHRINK is current clears the top view's behavior, gives the app bar
        // an AlphaScrollBehavior and sets the scroll, exit-until-collapsed and snap flags; NONE
        // keeps the scrolling-view behavior on the top view but gives the app bar a
        // NoScrollBehavior.
        if (toolbarBehavior != ToolbarBehavior.DISABLED && toolbarBehavior != this.toolbarBehavior) {
            boolean contentScrolling = setTopViewBehavior(toolbarBehavior == ToolbarBehavior.ALPHA ? null
                    : new AppBarLayout.ScrollingViewBehavior());
            // The && chain stops at the first step that fails, so the later layout changes are
            // skipped once a view is missing.
            boolean res = contentScrolling
                    && setContainerBehavior(toolbarBehavior == ToolbarBehavior.ALPHA ? new AlphaScrollBehavior()
                    : toolbarBehavior == ToolbarBehavior.SHRINK ? new AppBarLayout.Behavior() : new NoScrollBehavior())
                    && setAppBarScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            if (getCollapsingLayout() != null && expand) {
                TwsCollapsingLayout layout = getCollapsingLayout();
                // Only SHRINK may expand the collapsing layout, using expand2 when given and true
                // otherwise; ALPHA and NONE collapse it. This runs even when the layout changes
                // failed.
                layout.setExpanded(toolbarBehavior == ToolbarBehavior.SHRINK ? (expand2 != null ? expand2 : true) : false, false);
            }
            if (res) {
                this.toolbarBehavior = toolbarBehavior;
            }
        }
    }

    public final boolean setTopViewBehavior(CoordinatorLayout.Behavior behavior) {
        ViewGroup.LayoutParams lp;
        if (topView != null
                && (lp = topView.getLayoutParams()) instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) lp).setBehavior(behavior);
            topView.requestLayout();
            return true;
        }
        return false;
    }

    public final boolean setAppBarScrollFlags(int scrollFlag) {
        // Only the first child of the container receives the flags, and its params are cast to
        // AppBarLayout.LayoutParams, so that child must sit inside an AppBarLayout.
        if (appBarContainer != null && appBarContainer.getChildCount() > 0) {
            ((AppBarLayout.LayoutParams) appBarContainer.getChildAt(0).getLayoutParams())
                    .setScrollFlags(scrollFlag);
            appBarContainer.requestLayout();
            return true;
        }
        return false;
    }
}
