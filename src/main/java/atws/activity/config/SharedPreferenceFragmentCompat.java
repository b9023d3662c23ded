package atws.activity.config;

import androidx.preference.PreferenceFragmentCompat;

import atws.activity.base.ActivityCallbacks;

/**
 * A preference screen of the app over its shared settings: the application's default preferences,
 * the storage PersistentSettings keeps, so what the user sets here is what the app reads under the
 * same key. As a screen of the app it takes the activity's callbacks (the fragment's own final
 * hasOptionsMenu answers for ActivityCallbacks' one).
 */
public abstract class SharedPreferenceFragmentCompat extends PreferenceFragmentCompat implements ActivityCallbacks {
}
