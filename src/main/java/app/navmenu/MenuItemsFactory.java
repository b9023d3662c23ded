package app.navmenu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import atws.activity.navmenu.MenuItemsSource;

/**
 * The source of the impact menu's entries (MenuItemHolder), which the impact menus register with. No producer of
 * impact entries is in this program, so its listeners are never told of a change.
 */
public final class MenuItemsFactory implements MenuItemsSource {

    public static final MenuItemsFactory instance = new MenuItemsFactory();

    private final List<MenuItemsListener> m_listeners = new CopyOnWriteArrayList<>();

    private MenuItemsFactory() {
    }

    @Override
    public void addListener(MenuItemsListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MenuItemsListener listener) {
        m_listeners.remove(listener);
    }
}
