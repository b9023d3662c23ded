package app.navmenu;

import android.content.Intent;

import atws.activity.navmenu.NavMenuItemData;

import ssoserver.SsoServer;

/**
 * A menu entry of the impact menu (MenuItemsFactory): a menu item's data under the impact menu's
 * name.
 */
public class MenuItemHolder extends NavMenuItemData {

    public MenuItemHolder(String name, String title, Integer iconResId, Intent intent, Badge badge, Class<?> targetClass,
                          SsoServer ssoServer, String tag, Integer titleResId, String descriptorId) {
        super(name, title, iconResId, intent, badge, targetClass, ssoServer, tag, titleResId, descriptorId);
    }

    /** The line under the title; the impact menu's entries have none, so the row hides it. */
    public String description() {
        return null;
    }
}
