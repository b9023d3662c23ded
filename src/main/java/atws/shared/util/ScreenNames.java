package atws.shared.util;

import android.os.Bundle;

import feature.fyi.lib.model.FyiItem;

/**
 * Opening a settings screen on one notification setting: the extras that name its notification code
 * (FYI_SETTING_CODE, which the settings read). A page that hears a kind of notification keeps in its
 * arguments the notification it heard, and its page menu offers that notification's settings.
 */
public final class ScreenNames {

    public static final String FYI_SETTING_CODE = "FYI_SETTING_CODE";

    private static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    private static final String NOTIFICATION_ENABLED = "NOTIFICATION_ENABLED";

    private ScreenNames() {
    }

    /** A notification kind that a page heard: its title and whether it is on (null: unknown). */
    public static class ConfigItemInfo {
        private final String m_title;
        private final Boolean m_enabled;

        public ConfigItemInfo(String title, Boolean enabled) {
            m_title = title;
            m_enabled = enabled;
        }

        public String getTitle() {
            return m_title;
        }

        public Boolean isEnabled() {
            return m_enabled;
        }
    }

    /** An FYI message of this kind arrived: the kind is on, and the page offers its settings. */
    public static void applyFyiItem(Bundle args, FyiItem item) {
        if (args != null && item != null) {
            args.putString(NOTIFICATION_TITLE, item.getName());
            args.putBoolean(NOTIFICATION_ENABLED, true);
        }
    }

    /** Keeps a confirmation that arrived under its key. */
    public static void applyConfirmation(Bundle args, String key, String value) {
        if (args != null && key != null) {
            args.putString(key, value);
        }
    }

    /** The notification kind that the page heard, or null. */
    public static ConfigItemInfo getNotificationItem(Bundle args) {
        String title = args == null ? null : args.getString(NOTIFICATION_TITLE);
        if (title == null) {
            return null;
        }
        return new ConfigItemInfo(title, args.containsKey(NOTIFICATION_ENABLED) ? args.getBoolean(NOTIFICATION_ENABLED) : null);
    }

    public static Bundle getSettingsKey(String code) {
        Bundle b = new Bundle();
        b.putString(FYI_SETTING_CODE, code);
        return b;
    }

    public static Bundle forScreen(String code) {
        return getSettingsKey(code);
    }

    public static Bundle of(String code) {
        return getSettingsKey(code);
    }
}
