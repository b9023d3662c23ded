/*
 * Defines the toolbar operations a page host implements, plus a static updateToolbars that syncs
 * each toolbar with a page's callbacks. updateToolbars skips hidden fragments and decides
 * navigation from the page and ActivityDialogs, then marks the result on the window's decor view.
 * For each toolbar it then sets notification, search, options menu and feedback visibility and the
 * nav drawable, and requests layout. Most instance methods add, find or remove tagged views;
 * several defaults do nothing or return null or an empty list.
 */
package atws.activity.base;

import app.navigation.ActivityDialogs;

import android.app.Activity;
import android.view.View;

import atws.shared.ui.TwsToolbar;
import atws.shared.ui.component.ViewHelper;
import atws.shared.util.BaseUIUtil;

import control.AppType;

import java.util.ArrayList;
import java.util.List;

/**
 * Common methods that update toolbar elements across the fragments.
 */
public interface ToolbarUpdater {
    static void updateToolbars(
            List<TwsToolbar> toolbars,
            Activity activity,
            ActivityCallbacks page) {


        // A hidden page returns before touching anything, so the window's navigation flag and
        // every toolbar keep their current state.
        if (page.getHostFragment().isHidden()) {
            return;
        }

        // Navigation shows only when both the page and ActivityDialogs allow it for this activity.
        boolean showNav =  page.showsNavigation() && ActivityDialogs.isNavigationAllowed(activity);
        ViewHelper.setNavigationShown(activity.getWindow().getDecorView(), showNav);

        for (TwsToolbar toolbar : toolbars) {

            // Notification controls
            View busNotification = toolbar.getNotificationView();
            if (busNotification != null) {
                BaseUIUtil.setVisible(busNotification, page.isNotificationVisible());
                busNotification.requestLayout();
            }

            boolean canSearch = page.isSearchEnabled();
            View miniSearch = toolbar.getSearchView();
            if (miniSearch != null) {
                BaseUIUtil.setVisible(miniSearch, canSearch);
            }

            // In mini search mode the title's clickability follows the search flag, so tapping the
            // title does nothing when search is off.
            if (toolbar.getSearchDefault() == TwsToolbar.SearchDefault.MINI) {
                View titleView = toolbar.getTitleView();
                if (titleView != null) {
                    titleView.setClickable(canSearch);
                }
            }

            // Options menu
            View optionsMenu = toolbar.getOptionsMenuView();
            if (optionsMenu != null) {
                // The options menu is visible exactly when navigation is shown.
                BaseUIUtil.setVisible(optionsMenu, showNav);
            }

            // Feedback
            View feedback = toolbar.getFeedbackView();
            if (!AppType.impact() && feedback != null) {
                // Outside impact, feedback shows only when navigation is hidden, the build is
                // debug and the activity is a NavigationHost whose navigation is visible; for
                // example, showNav true always hides it.
                BaseUIUtil.setVisible(feedback, !showNav && page.isDebugBuild() && activity instanceof NavigationHost && ((NavigationHost) activity).isNavigationVisible());
            }

            final TwsToolbar.NavDefaultDrawable navDrawable = page.getNavDrawable(toolbar);
            // A null drawable, which is the page's default, leaves the toolbar's navigation type
            // unchanged.
            if (navDrawable != null) {
                toolbar.setNavigationType(navDrawable);
            }

            toolbar.requestLayout();
        }
    }
    void reset();

    /** Adds an icon (with view id and tag) to each toolbar; returns the views added, one a toolbar. */
    List addToolbarToolView(int iconRes, int viewId, String tag);
    List addToolbarViews(final int layoutId, final int width, final int height, final int marginStart, final int marginEnd, final int gravity, String tag);
    List findToolbarViewsWithTag(String tag);

    /**
     * Null by default, so no icon is added unless overridden.
     */
    default List addToolbarIconView(final int iconRes, final int viewId, final String tag) {
        return null;
    }
    List findToolbarViewsById(final int viewId);

    default List appendToolbarViews(final int layoutId, final int width, final int height, final int marginStart, final int marginEnd, final int gravity, String tag) {
        // Returns a new empty list rather than null, unlike addToolbarIconView.
        return new ArrayList<>();
    }

    default void updateToolbars() {
    };

    void setToolbarTitle(final String title, final int layoutId);

    default void removeToolbarViewsWithTag(final String tag) {};
    default void setSearchVisibility(final int visibility) {};

    void setNavDrawable(final TwsToolbar.NavDefaultDrawable navDrawable);

}
