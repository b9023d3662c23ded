package registry;

import analytics.Analytics2;

/**
 * The application's registry: its state, whose analytics are the app's usage analytics (analytics.Analytics2).
 */
public final class AppRegistryFactory {
    private static final AppRegistryFactory INSTANCE = new AppRegistryFactory();

    private AppRegistryFactory() {
    }

    public static AppRegistryFactory getAppState() {
        return INSTANCE;
    }

    public AppRegistryFactory getAnalytics() {
        return this;
    }

    public void logEvent(String event) {
        Analytics2.logEvent(event);
    }
}
