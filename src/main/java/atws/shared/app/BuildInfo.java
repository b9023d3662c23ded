package atws.shared.app;

import atws.shared.persistent.PersistentSettings;

/**
 * What kind of build runs: a nightly one when the settings allow nightly features.
 */
public class BuildInfo {

    public static boolean isNightly() {
        return PersistentSettings.instance != null && PersistentSettings.instance.isAllowNightly();
    }
}
