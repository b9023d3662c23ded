package atws.shared.persistent;

import android.content.Context;

/**
 * Brings the settings that an earlier version stored up to date, once per start.
 */
public class PreferenceMigration {

    public static void migrate(Context context) {
        PersistentSettings.init(context);
        PersistentSettings.instance.runStartupMigrations();
    }
}
