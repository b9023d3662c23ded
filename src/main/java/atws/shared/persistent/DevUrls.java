package atws.shared.persistent;

/**
 * The address a developer points the app's sign-in service at instead of the public one (kept in
 * the settings under AUTH_BASE_URL; none by default).
 */
public final class DevUrls {
    public static final String AUTH_BASE_URL = "DEV_AUTH_BASE_URL";

    private DevUrls() {
    }

    public static String customBaseUrl() {
        PersistentSettings settings = PersistentSettings.instance;
        return settings != null ? settings.getString(AUTH_BASE_URL) : null;
    }
}
