package atws.fyi;

import app.notifications.FyiConfiguration;

/**
 * The application's notifications (FYI) configuration, one for the whole app.
 */
public final class FYIConfigurationFactory implements FyiConfiguration {
    public static final FYIConfigurationFactory INSTANCE = new FYIConfigurationFactory();

    private FYIConfigurationFactory() {
    }
}
