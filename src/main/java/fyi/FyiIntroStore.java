package fyi;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import utils.Logger;

/**
 * The notification (FYI) introductions that the user has seen, by their ids, kept with the user's
 * settings (UserPersistentStorage saves serialize() and reads it back with restore()).
 */
public class FyiIntroStore {
    private final Set<String> m_intros = new LinkedHashSet<>();

    /** Adds the intros of the list to the ones seen before. */
    public synchronized void updateIntros(List list) {
        for (Object intro : list) {
            m_intros.add(String.valueOf(intro));
        }
    }

    /** The intros seen are exactly the list's. */
    public synchronized void setIntros(List list) {
        m_intros.clear();
        updateIntros(list);
    }

    public synchronized List<String> getIntros() {
        return new ArrayList<>(m_intros);
    }

    public synchronized String serialize() {
        return new JSONArray(m_intros).toString();
    }

    public synchronized void restore(String serialized) {
        m_intros.clear();
        try {
            JSONArray array = new JSONArray(serialized);
            for (int i = 0; i < array.length(); i++) {
                m_intros.add(array.getString(i));
            }
        } catch (JSONException e) {
            Logger.logError("FyiIntroStore.restore: " + serialized, e);
        }
    }
}
