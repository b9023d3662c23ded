package scanners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.StringUtils;
import mktdata.ScannerRequest;
import utils.Logger;

/**
 * The user's scanners (ScannerModel), kept as one serialized blob where the subclass stores it:
 * a JSON array of {"name", "instrument", "type", "location", "filters": [{"name", "value"}]}.
 * The list is read from the blob on first use; save() writes it back and tells the listeners.
 */
public abstract class ScannerStore {
    protected static volatile ScannerStore instance;

    private List m_scanners;
    private final List<ScannerRequest.Listener> m_listeners = new CopyOnWriteArrayList<>();

    public abstract void setEnabled(boolean enable);

    public abstract boolean isEnabled();

    public abstract void reset();

    public abstract String getBlob();

    public abstract void setBlob(String blob);

    public synchronized List getScannerList() {
        if (m_scanners == null) {
            m_scanners = parse(getBlob());
        }
        return m_scanners;
    }

    /** The scanners list's name for the list. */
    public List getScanners() {
        return getScannerList();
    }

    public void save() {
        synchronized (this) {
            setBlob(serialize(getScannerList()));
        }
        for (ScannerRequest.Listener listener : m_listeners) {
            listener.onInstruments();
        }
    }

    /**
     * The listener (a scanner page) is told that the scanners' definitions are there: at once, as
     * the list is read on demand, and again after each save.
     */
    public void addListener(ScannerRequest.Listener listener) {
        m_listeners.add(listener);
        getScannerList();
        listener.onInstruments();
    }

    public void removeListener(ScannerRequest.Listener listener) {
        m_listeners.remove(listener);
    }

    /** An empty or unreadable blob gives an empty list. */
    public static List parse(String blob) {
        List scanners = new CopyOnWriteArrayList();
        if (StringUtils.isEmpty(blob)) {
            return scanners;
        }
        try {
            JSONArray array = new JSONArray(blob);
            for (int i = 0; i < array.length(); i++) {
                JSONObject s = array.getJSONObject(i);
                List filters = new CopyOnWriteArrayList();
                JSONArray fs = s.optJSONArray("filters");
                for (int j = 0; fs != null && j < fs.length(); j++) {
                    JSONObject f = fs.getJSONObject(j);
                    filters.add(new ScannerFilter(f.optString("name"), f.optString("value")));
                }
                scanners.add(new ScannerModel(new ScannerParams(s.optString("name"), s.optString("instrument"),
                        s.optString("type"), s.optString("location"), filters)));
            }
        } catch (JSONException e) {
            Logger.error("ScannerStore: unreadable scanners " + e);
        }
        return scanners;
    }

    public static String serialize(List scanners) {
        JSONArray array = new JSONArray();
        try {
            for (Object o : scanners) {
                array.put(((ScannerModel) o).getParams().getDefinition());
            }
        } catch (JSONException e) {
            Logger.error("ScannerStore: scanners not saved " + e);
        }
        return array.toString();
    }
}
