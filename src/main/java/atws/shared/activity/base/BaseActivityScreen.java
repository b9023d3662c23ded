package atws.shared.activity.base;

import android.app.Activity;

import atws.activity.base.ActivityCallbacks;

/**
 * The subscription of a whole screen (quotes, orders, scanner, chart ...). Its data starts when the
 * screen starts (subscribeOnStart) and stops when it stops (unsubscribeOnStop); its content loader
 * (a chart, the expanded row of its list ...) is created once by whichever factory the screen
 * overrides, and loaded with the data.
 */
public class BaseActivityScreen extends ActionHelper {

    private ContentLoader m_contentLoader;
    private boolean m_contentCreated;
    private boolean m_loaded;
    private boolean m_loadingFlag;

    public BaseActivityScreen(SubscriptionKey key) {
        super(key);
    }

    public BaseActivityScreen(SubscriptionKey key, boolean register) {
        super(key, register);
    }

    public BaseActivityScreen getBaseActivityScreen() {
        return this;
    }

    // ---- data ----

    @Override
    public void onSubscribe() {
        onSubscribeStart();
        subscribeOnStart();
        ContentLoader c = getContentLoader();
        if (c != null && !c.isLoaded()) {
            c.load();
        }
    }

    @Override
    public void onUnsubscribe() {
        unsubscribeOnStop();
        onUnsubscribeEnd();
    }

    /**
     * Starts the screen's data; runs on every subscribe.
     */
    public void subscribeOnStart() {
    }

    /**
     * Stops the screen's data; runs on every unsubscribe.
     */
    public void unsubscribeOnStop() {
    }

    public void onSubscribeStart() {
    }

    public void onUnsubscribeEnd() {
    }

    public void unsubscribeSilently() {
        unsubscribe();
    }

    public boolean ignoreSubscribeRequest() {
        return false;
    }

    @Override
    public void subscribe() {
        if (!ignoreSubscribeRequest()) {
            super.subscribe();
        }
    }

    public boolean isLoaded() {
        return m_loaded;
    }

    public void setLoaded(boolean loaded) {
        m_loaded = loaded;
    }

    /** The screen's data changed state (loaded, failed): a screen that shows it overrides this. */
    public void onStateChanged() {
    }

    public boolean isLoadingFlagSet() {
        return m_loadingFlag;
    }

    public void setLoadingFlag(boolean loading) {
        m_loadingFlag = loading;
    }

    // ---- content ----

    /**
     * The screen's content loader, created on first use.
     */
    public ContentLoader getContentLoader() {
        if (!m_contentCreated) {
            m_contentCreated = true;
            m_contentLoader = createContentLoader();
        }
        return m_contentLoader;
    }

    /** What shows the screen's content for the activity (its content loader: a chart's ChartCallbacks ...). */
    public ContentLoader getActivityHolder() {
        return getContentLoader();
    }

    public void setContentLoader(ContentLoader loader) {
        m_contentCreated = true;
        m_contentLoader = loader;
    }

    /**
     * The first of the factories below that returns one.
     */
    public ContentLoader createContentLoader() {
        ContentLoader c = createActionHost();
        if (c == null) {
            c = createActivityHandle();
        }
        if (c == null) {
            c = createRowSubscription();
        }
        if (c == null) {
            c = createActivityView();
        }
        if (c == null) {
            c = createChartState();
        }
        if (c == null) {
            c = createChartScreen(getKey());
        }
        if (c == null) {
            c = createChartCallbacks();
        }
        if (c == null) {
            c = createScreen(getKey());
        }
        if (c == null) {
            c = createDefaultScreen();
        }
        if (c == null) {
            c = createCallbacks();
        }
        return c;
    }

    public ActionHost createActionHost() {
        return null;
    }

    public ActionHost createActivityHandle() {
        return null;
    }

    public RowSubscription createRowSubscription() {
        return null;
    }

    public ChartCallbacksBase createActivityView() {
        return null;
    }

    public ChartState createChartState() {
        return null;
    }

    public ScreenCallbacks createChartCallbacks() {
        return null;
    }

    public ScreenCallbacks createChartScreen(SubscriptionKey key) {
        return null;
    }

    public ChartScreen createScreen(SubscriptionKey key) {
        return null;
    }

    public ChartScreen createDefaultScreen() {
        return null;
    }

    public SubscriptionCallbacks createCallbacks() {
        return null;
    }

    /** The screen's logic: its content loader (a chart's ChartCallbacks ...). */
    public ContentLoader getActivityLogic() {
        return getContentLoader();
    }

    public ActionHost getActionHost() {
        ContentLoader c = getContentLoader();
        return c instanceof ActionHost ? (ActionHost) c : null;
    }

    public ActionHost getCachedActivityHandle() {
        return getActionHost();
    }

    public ActionHost getActionHelper() {
        return getActionHost();
    }

    /**
     * The screen's fragment (or activity callbacks) while one is attached.
     */
    public ActivityCallbacks getScreen() {
        return getFragment();
    }

    public ActivityCallbacks currentFragment() {
        return getFragment();
    }

    public ActivityCallbacks getBoundFragment() {
        return getFragment();
    }

    public ActivityCallbacks getHostFragment() {
        return getFragment();
    }

    public Activity getBoundActivity() {
        return getActivity();
    }

    /** The fragment is attached (the base's attach hooks): the screen attaches its view to the loaded data. */
    @Override
    public void onScreenAttached(ActivityCallbacks callbacks) {
        attachRecord(callbacks);
    }

    /**
     * Attaches the fragment's view to the loaded data.
     */
    public void attachRecord(ActivityCallbacks callbacks) {
    }

    /** The fragment is detached (the base's detach hooks): the screen's view stops hearing its data. */
    @Override
    public void onDetach(ActivityCallbacks callbacks) {
        detachSubscriptions(callbacks);
    }

    public void detachSubscriptions(ActivityCallbacks callbacks) {
    }

    @Override
    public void destroy() {
        ContentLoader c = m_contentLoader;
        if (c != null) {
            c.reset();
        }
        super.destroy();
    }
}
