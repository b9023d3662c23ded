package atws.shared.app;

import atws.shared.persistent.PersistentSettings;

/**
 * Flags of this installation that change what the application offers.
 */
public class AppFlags {

    /** Developer mode (set with the secret key): the login options show their debug part. */
    public static boolean isDevMode() {
        return PersistentSettings.instance != null && PersistentSettings.instance.isDevBuild();
    }
}
