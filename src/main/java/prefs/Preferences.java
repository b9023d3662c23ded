package prefs;

import atws.shared.persistent.PersistentSettings;

/**
 * The user's local choices that outlive the session, such as a notice the user asked not to see again
 * (kept in the app's persistent settings).
 */
public final class Preferences {
    private static final Preferences INSTANCE = new Preferences();
    private static final String DONT_SHOW_AGAIN = "dont_show_again.";

    private Preferences() {
    }

    public static Preferences getInstance() {
        return INSTANCE;
    }

    public void setDontShowAgain(String notice) {
        PersistentSettings.instance.putBoolean(DONT_SHOW_AGAIN + notice, true);
    }

    public boolean isDontShowAgain(String notice) {
        return PersistentSettings.instance != null && PersistentSettings.instance.getBoolean(DONT_SHOW_AGAIN + notice, false);
    }
}
