package atws.shared.activity.config;

/**
 * A settings screen whose preferences the settings builder may take out by key (a setting that
 * doesn't apply to the user).
 */
public interface SettingHost {

    /** Removes the preference of key from the screen; false when there is none. */
    boolean removePreferenceByKey(String key);
}
