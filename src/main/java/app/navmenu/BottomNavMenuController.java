package app.navmenu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import atws.activity.navmenu.BottomNavMenu;
import atws.activity.navmenu.DefaultNavMenuProvider;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.navmenu.NavMenuItemData;
import atws.app.R;

/**
 * The impact app's bottom navigation: one tab per entry of the menu provider that the bottom
 * bar's default items name (explore in place of markets), in the provider's order (the impact bar is not edited by the user, unlike BottomNavMenu). The tab of the screen
 * shown is checked; a tap on another tab navigates to its entry.
 */
public class BottomNavMenuController extends NavMenuHandler {

    private final BottomNavigationView m_bottomNav;
    private final List<String> m_keys = new ArrayList<>();

    private final BottomNavigationView.OnNavigationItemSelectedListener m_listener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            int index = menuItem.getItemId();
            if (index < 0 || index >= m_keys.size()) {
                return false;
            }
            NavMenuItemData item = items().get(m_keys.get(index));
            if (item == null) {
                log.error("Click on invalid bottom nav item: " + m_keys.get(index));
                return false;
            }
            if (!item.matchesActivityClass(activity)) {
                navigateWhenReady(item);
            }
            // dismiss() checks the tab of the screen shown once it changed.
            return false;
        }
    };

    public BottomNavMenuController(View contentView, AppCompatActivity activity) {
        super(activity, true);
        View nav = contentView instanceof BottomNavigationView ? contentView : contentView.findViewById(R.id.bottom_nav);
        m_bottomNav = (BottomNavigationView) nav;
        dismiss();
    }

    private Map<String, NavMenuItemData> items() {
        return DefaultNavMenuProvider.instance.getMenuItems(activity);
    }

    /** Rebuilds the tabs from the provider's entries and checks the one of the screen shown. */
    @Override
    public void dismiss() {
        if (m_bottomNav == null) {
            return;
        }
        m_bottomNav.setOnNavigationItemSelectedListener(null);
        Menu menu = m_bottomNav.getMenu();
        menu.clear();
        m_keys.clear();
        int selected = -1;
        List<String> defaults = BottomNavMenu.Companion.getDefaultMenuItems(activity);
        // explore takes the markets page's place
        Collections.replaceAll(defaults, "MARKETS", "EXPLORE");
        for (Map.Entry<String, NavMenuItemData> entry : items().entrySet()) {
            if (!defaults.contains(entry.getKey())) {
                continue;
            }
            NavMenuItemData item = entry.getValue();
            int index = m_keys.size();
            MenuItem menuItem = menu.add(Menu.NONE, index, Menu.NONE, item.getDisplayTitle());
            if (item.getIconResId() != null) {
                menuItem.setIcon(item.getIconResId());
            }
            m_keys.add(entry.getKey());
            if (selected == -1 && item.matchesActivityClass(activity)) {
                selected = index;
            }
        }
        // No tab is checked when the screen shown is none of them. An exclusive tab's setChecked checks it whatever
        // the value (and unchecks the others), so then only the shown one is set.
        menu.setGroupCheckable(Menu.NONE, true, selected != -1);
        for (int i = 0; i < menu.size(); i++) {
            if (selected == -1 || i == selected) {
                menu.getItem(i).setChecked(i == selected);
            }
        }
        m_bottomNav.setOnNavigationItemSelectedListener(m_listener);
    }

    @Override
    public boolean isNavItemSupported(String name) {
        return m_keys.contains(name);
    }
}
