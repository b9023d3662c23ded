package atws.activity.base;

import app.attrs.TwsPlatform;

/**
 * Callback for a content refresh, plus access to the navigation host.
 */
public interface ContentRefreshListener {
    void onDataRefresh();

    TwsPlatform getNavigationHost();

    /** The logic of the screen, whose navigation menu is refreshed with the content. */
    ActivityLogicBase getController();

    /** Whether the page shows the notification (bulletins) icon. */
    boolean showsNotifications();
}
