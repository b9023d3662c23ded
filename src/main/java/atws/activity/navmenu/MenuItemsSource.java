package atws.activity.navmenu;

/**
 * Where the navigation menu's entries come from; its listeners hear when the entries changed.
 */
public interface MenuItemsSource {

    interface MenuItemsListener {
        void onMenuItemsChanged();
    }

    void addListener(MenuItemsListener listener);

    void removeListener(MenuItemsListener listener);
}
