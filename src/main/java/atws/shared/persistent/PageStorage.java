package atws.shared.persistent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Page data kept for a while: each value with the time until which it holds (none: for good),
 * saved in the user's preferences. Loading drops the values whose time has passed.
 */
public class PageStorage {
    private static final String KEY = "PAGE_STORAGE";

    private final BasePersistentStorage m_prefs;
    private JSONObject m_values = new JSONObject();
    private String m_lastValue;

    public PageStorage(BasePersistentStorage prefs) {
        m_prefs = prefs;
    }

    public synchronized void load() {
        String stored = m_prefs.getString(KEY);
        m_values = new JSONObject();
        if (stored == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(stored);
            long now = System.currentTimeMillis();
            for (Iterator keys = json.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                JSONObject entry = json.getJSONObject(key);
                if (!entry.has("until") || entry.getLong("until") > now) {
                    m_values.put(key, entry);
                }
            }
        } catch (JSONException e) {
            Logger.logError("PageStorage.load", e);
        }
        save();
    }

    public synchronized String getValue(String key) {
        JSONObject entry = m_values.optJSONObject(key);
        return entry == null ? null : entry.optString("value", null);
    }

    public synchronized void putValue(String key, String value, Long until) {
        try {
            JSONObject entry = new JSONObject().put("value", value);
            if (until != null) {
                entry.put("until", until.longValue());
            }
            m_values.put(key, entry);
            m_lastValue = value;
        } catch (JSONException e) {
            Logger.logError("PageStorage.putValue " + key, e);
        }
        save();
    }

    /** The value stored last. */
    public synchronized String getUrl() {
        return m_lastValue;
    }

    public synchronized void clear() {
        m_values = new JSONObject();
        m_lastValue = null;
        save();
    }

    private void save() {
        m_prefs.putString(KEY, m_values.toString());
    }
}
