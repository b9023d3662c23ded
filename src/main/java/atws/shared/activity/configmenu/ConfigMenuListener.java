package atws.shared.activity.configmenu;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen (activity or fragment) with a page menu: the items it lists (its getConfigItems, as a
 * ConfigMenuProvider) and how the menu shows. The menu is the activity's managed dialog
 * CONFIG_MENU_DIALOG_ID.
 */
public interface ConfigMenuListener extends ConfigMenuProvider {

    int CONFIG_MENU_DIALOG_ID = 82;

    /**
     * The menu's items as a new list, which the menu may extend.
     */
    default List<PageConfigContext> configItemsList() {
        return new ArrayList<>(getConfigContexts());
    }

    default List<PageConfigContext> getPageConfigs() {
        return configItemsList();
    }

    default List getConfigMenuItems() {
        return getPages();
    }

    /** The menu's pages, as screens that list pages name them. */
    default List<PageConfigContext> getPages() {
        return getConfigItems();
    }

    /** The menu's items under the transaction history's name (its pages add theirs to it). */
    default List<PageConfigContext> getConfigContexts() {
        List items = getConfigMenuItems();
        return items != null ? new ArrayList<PageConfigContext>(items) : new ArrayList<>();
    }

    default List<PageConfigContext> getPageConfigItems() {
        return getPageConfigs();
    }

    default boolean hasConfigMenuItems() {
        return !configItemsList().isEmpty();
    }

    default boolean isConfigMenuEnabled() {
        return !configItemsList().isEmpty();
    }

    default boolean hasConfigMenu() {
        return isConfigMenuEnabled();
    }

    default String getConfigKey() {
        return getClass().getSimpleName();
    }

    /**
     * A short list instead of the full sheet.
     */
    default boolean useSimpleMenu() {
        return false;
    }

    default boolean isFullScreenMenu() {
        return false;
    }

    default boolean isAccountSelectorShown() {
        return false;
    }

    /**
     * The user asks for the page menu now and it has items: its dialog is made only then.
     */
    default boolean isMenuShowing() {
        return this instanceof BaseActivity && ((BaseActivity) this).isPageMenuAsked() && hasConfigMenu();
    }

    default boolean isConfigMenuOpen() {
        return isMenuShowing();
    }

    default void onConfigMenuCancelled() {
    }

    /**
     * Closes the menu.
     */
    default void dismiss() {
        Activity a = this instanceof Activity ? (Activity) this : this instanceof Fragment ? ((Fragment) this).getActivity() : null;
        if (a != null) {
            try {
                a.dismissDialog(CONFIG_MENU_DIALOG_ID);
            } catch (IllegalArgumentException e) {
                // the menu was not shown
            }
        }
    }

    default void closeMenu() {
        dismiss();
    }
}
