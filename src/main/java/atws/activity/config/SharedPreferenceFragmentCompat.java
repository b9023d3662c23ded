package atws.activity.config;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * A preference screen whose values live in the app's shared settings (the storage that
 * SharedPersistentStorage keeps), so what the user sets here is what the app reads. The name is
 * given to the preference manager on first use, before the screen's preferences read their values.
 */
public abstract class SharedPreferenceFragmentCompat extends PreferenceFragmentCompat {

    public static final String SHARED_SETTINGS = "atws.app.persistance.storage";

    private boolean m_named;

    @Override
    public PreferenceManager getPreferenceManager() {
        PreferenceManager manager = super.getPreferenceManager();
        if (manager != null && !m_named) {
            manager.setSharedPreferencesName(SHARED_SETTINGS);
            m_named = true;
        }
        return manager;
    }
}
