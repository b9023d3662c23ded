package atws.activity.navmenu;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import atws.shared.app.BaseApp;

/**
 * The menu's entries by key (the nav-menu provider's) and the icons of server links.
 */
public final class NavMenuItems {

    private NavMenuItems() {
    }

    public static Map<String, NavMenuItemData> allEntries(Activity activity, boolean isRefresh) {
        return DefaultNavMenuProvider.instance.getMenuItems(activity, isRefresh);
    }

    /** The app's drawable of that name (a link's icon name), or null when there is none. */
    public static Integer iconFor(String iconName) {
        Context context = BaseApp.instance();
        if (iconName == null || iconName.isEmpty() || context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return id != 0 ? id : null;
    }
}
