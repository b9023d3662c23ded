package atws.shared.ui.component;

import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes to the window of a screen: the navigation drawer, the page menu button and the content
 * while the page menu is up.
 */
public final class ViewHelper {

    /** The tag of the page menu buttons (toolbar.findToolbarViewsWithTag). */
    public static final String CONFIG_MENU_TAG = "options_menu";

    private ViewHelper() {
    }

    public static void setVisible(boolean visible, View view) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The first DrawerLayout in the window, or null.
     */
    public static DrawerLayout findDrawer(View root) {
        List<View> stack = new ArrayList<>();
        if (root != null) {
            stack.add(root);
        }
        while (!stack.isEmpty()) {
            View v = stack.remove(0);
            if (v instanceof DrawerLayout) {
                return (DrawerLayout) v;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    stack.add(g.getChildAt(i));
                }
            }
        }
        return null;
    }

    /**
     * Without navigation the drawer stays closed and can't be swiped open.
     */
    public static void setNavigationShown(View decor, boolean shown) {
        DrawerLayout drawer = findDrawer(decor);
        if (drawer != null) {
            drawer.setDrawerLockMode(shown ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Shows or hides the page menu buttons of the window.
     */
    public static void setDecorVisible(View decor, boolean visible) {
        ArrayList<View> views = new ArrayList<>();
        if (decor != null) {
            decor.findViewsWithText(views, CONFIG_MENU_TAG, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            collectTagged(decor, views);
        }
        for (View v : views) {
            setVisible(visible, v);
        }
    }

    private static void collectTagged(View v, List<View> out) {
        if (CONFIG_MENU_TAG.equals(v.getTag()) && !out.contains(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTagged(g.getChildAt(i), out);
            }
        }
    }

    /**
     * A full screen page menu covers the content: the content is then left out for screen
     * readers while the menu is up.
     */
    public static void applyConfigMenuMode(View decor, boolean fullScreen) {
        if (decor != null) {
            decor.setTag(atws.app.R.id.content, fullScreen);
        }
    }

    /**
     * The page menu is up (or not): the content under a full screen menu is hidden from screen
     * readers meanwhile.
     */
    public static void updateDecorView(View decor, boolean menuShowing) {
        View content = decor != null ? decor.findViewById(android.R.id.content) : null;
        if (content != null) {
            content.setImportantForAccessibility(menuShowing && !Boolean.FALSE.equals(decor.getTag(atws.app.R.id.content))
                ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    public static void applyConfigState(View decor, boolean menuShowing) {
        updateDecorView(decor, menuShowing);
    }
}
