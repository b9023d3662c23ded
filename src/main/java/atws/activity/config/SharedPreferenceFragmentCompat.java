package atws.activity.config;

import androidx.preference.PreferenceFragmentCompat;

/**
 * A preference screen over the app's shared settings: the application's default preferences, the
 * storage PersistentSettings keeps, so what the user sets here is what the app reads under the same
 * key.
 */
public abstract class SharedPreferenceFragmentCompat extends PreferenceFragmentCompat {
}
