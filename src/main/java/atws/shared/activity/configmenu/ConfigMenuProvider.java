package atws.shared.activity.configmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen part that supplies items of the page menu and the navigation drawer, and says whether
 * its feature is there.
 */
public interface ConfigMenuProvider {

    /**
     * The items of the page menu (PageConfigContext); none by default.
     */
    default List getConfigItems() {
        return new ArrayList();
    }

    /**
     * The screen's own entries of the navigation drawer; none by default.
     */
    default List getDrawerItems() {
        return new ArrayList();
    }

    default boolean isFragmentDisabled() {
        return false;
    }

    default boolean isFeatureAvailable() {
        return true;
    }

    /** Closes the page menu when this screen shows it (an action of the menu ran). */
    default void closeConfigMenu() {
        if (this instanceof ConfigMenuListener) {
            ((ConfigMenuListener) this).closeMenu();
        }
    }
}
