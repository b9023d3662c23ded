package atws.shared.persistent;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The user's contract details sections: their order, the list of shown ones and the state of each
 * (expanded or not), saved together as one text (serialize, restore).
 */
public class SectionStore {
    private LinkedHashSet m_orderedSections = new LinkedHashSet();
    private LinkedHashSet m_listItems = new LinkedHashSet();
    /** Each section (SectionDescriptor) to whether it shows, in the user's order. */
    private final Map m_states = new LinkedHashMap();

    public synchronized LinkedHashSet getOrderedSections() {
        return m_orderedSections;
    }

    public synchronized void setOrderedSections(LinkedHashSet sections) {
        m_orderedSections = sections;
    }

    public synchronized LinkedHashSet getListItems() {
        return m_listItems;
    }

    public synchronized void setListItems(LinkedHashSet items) {
        m_listItems = items;
    }

    public synchronized Map getStates() {
        return m_states;
    }

    /** Takes the user's sections (in their order) in place of the kept ones. */
    public synchronized void putStates(Map states) {
        m_states.clear();
        m_states.putAll(states);
    }

    public synchronized String serialize() {
        try {
            JSONObject states = new JSONObject();
            for (Map.Entry entry : (Iterable<Map.Entry>) m_states.entrySet()) {
                states.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return new JSONObject().put("order", new JSONArray(m_orderedSections)).put("list", new JSONArray(m_listItems))
                    .put("states", states).toString();
        } catch (JSONException e) {
            Logger.logError("SectionStore.serialize", e);
            return null;
        }
    }

    public synchronized void restore(String serialized) {
        try {
            JSONObject json = new JSONObject(serialized);
            m_orderedSections = toSet(json.optJSONArray("order"));
            m_listItems = toSet(json.optJSONArray("list"));
            JSONObject states = json.optJSONObject("states");
            m_states.clear();
            if (states != null) {
                for (Iterator keys = states.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    SectionDescriptor section = SectionDescriptor.forId(key);
                    m_states.put(section != null ? section : key, states.getBoolean(key));
                }
            }
        } catch (JSONException e) {
            Logger.logError("SectionStore.restore: " + serialized, e);
        }
    }

    private static LinkedHashSet toSet(JSONArray array) throws JSONException {
        LinkedHashSet set = new LinkedHashSet();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }
}
