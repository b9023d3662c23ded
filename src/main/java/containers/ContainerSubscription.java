package containers;

import atws.shared.activity.base.ActionHelper;

/**
 * The data of a screen that loads what its web page needs first and then shows the page (a Gen2 page container):
 * whether it is still loading, and when the page shows and the container goes.
 */
public abstract class ContainerSubscription extends ActionHelper {
    private volatile boolean m_loading;

    public ContainerSubscription(SubscriptionKey key) {
        super(key);
    }

    public boolean isLoading() {
        return m_loading;
    }

    public void setLoading(boolean loading) {
        m_loading = loading;
    }

    /** The page of the container shows. */
    public void onFragmentShown() {
    }

    /** The container screen is destroyed. */
    public void onContainerDestroyed() {
        unsubscribe();
    }
}
