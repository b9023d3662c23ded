package atws.activity.base;

import app.attrs.TwsPlatform;

/**
 * Callback for a content refresh, plus access to the navigation host.
 */
public interface ContentRefreshListener {
    void onDataRefresh();

    TwsPlatform getNavigationHost();
}
