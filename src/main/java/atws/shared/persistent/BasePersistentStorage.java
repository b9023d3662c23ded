package atws.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Key-value settings kept in Android's SharedPreferences. The application settings use the
 * application's default preferences file, the one that the settings screens (androidx.preference)
 * write, so a value set on a settings screen is the value read here; other stores name their own file.
 */
public class BasePersistentStorage {

    private final SharedPreferences m_prefs;

    /** The application's default preferences. */
    public BasePersistentStorage(Context context) {
        this(context.getPackageName() + "_preferences", context);
    }

    public BasePersistentStorage(String name, Context context) {
        m_prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return m_prefs.contains(key);
    }

    public boolean containsKey(String key) {
        return contains(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return m_prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        m_prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return m_prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        m_prefs.edit().putBoolean(key, value).apply();
    }

    /** A null value removes the key, so that its default applies again. */
    public void putBoolean(String key, Boolean value) {
        if (value == null) {
            remove(key);
        } else {
            putBoolean(key, value.booleanValue());
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getIntValue(String key) {
        return getInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return m_prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        m_prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return m_prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        m_prefs.edit().putLong(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return m_prefs.getFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        m_prefs.edit().putFloat(key, value).apply();
    }

    /** Every stored key with its value. */
    public Map<String, ?> getAll() {
        return m_prefs.getAll();
    }

    public void remove(String key) {
        m_prefs.edit().remove(key).apply();
    }
}
