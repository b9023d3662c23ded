/*
 * Host callbacks that the root container activity builds for its controller. Dialogs are always
 * turned off, and a navigation update refreshes the activity's nav menu only when that menu is a
 * BottomNavMenu.
 */
package atws.activity.main;

import atws.activity.base.BaseActivity;
import atws.activity.navmenu.BottomNavMenu;

public class NavMenuCallbacks extends BaseActivity.ControllerCallbacks {

    private final RootContainerActivity activity;

    public NavMenuCallbacks(RootContainerActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override public boolean isShowDialogs() {
        return false;
    }

    @Override
    public void updateNavigation() {
        if (activity.getNavMenu() instanceof BottomNavMenu) {
            ((BottomNavMenu) activity.getNavMenu()).refresh();
        }
    }
}
