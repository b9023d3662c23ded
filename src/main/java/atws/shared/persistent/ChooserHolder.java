package atws.shared.persistent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The user's named text maps (per-account choices, zones and their defaults), each saved in the
 * preferences as one JSON text and held in memory after load.
 */
public class ChooserHolder {
    private static final String PREFIX = "MAP_STORE_";
    private static final String ZONES = "ZONES";
    private static final String DEFAULT_ZONES = "DEFAULT_ZONES";

    private final Map m_maps = new HashMap();

    /** Reads every stored map. */
    public synchronized void load(BasePersistentStorage prefs) {
        m_maps.clear();
        String names = prefs.getString(PREFIX);
        if (names == null) {
            return;
        }
        for (String name : names.split("\n")) {
            if (!name.isEmpty()) {
                m_maps.put(name, parse(prefs.getString(PREFIX + name)));
            }
        }
    }

    public synchronized Map getEntries(String name) {
        Map map = (Map) m_maps.get(name);
        return map == null ? new HashMap() : new HashMap(map);
    }

    public synchronized void putEntries(BasePersistentStorage prefs, String name, Map entries) {
        m_maps.put(name, new HashMap(entries));
        prefs.putString(PREFIX + name, new JSONObject(entries).toString());
        prefs.putString(PREFIX, String.join("\n", m_maps.keySet()));
    }

    public Map getZones() {
        return getEntries(ZONES);
    }

    public void setZones(BasePersistentStorage prefs, Map zones) {
        putEntries(prefs, ZONES, zones);
    }

    public Map getDefaultZones() {
        return getEntries(DEFAULT_ZONES);
    }

    public void setDefaultZones(BasePersistentStorage prefs, Map zones) {
        putEntries(prefs, DEFAULT_ZONES, zones);
    }

    private static Map parse(String text) {
        Map map = new HashMap();
        if (text == null) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(text);
            for (Iterator keys = json.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Logger.logError("ChooserHolder: bad stored map " + text, e);
        }
        return map;
    }
}
