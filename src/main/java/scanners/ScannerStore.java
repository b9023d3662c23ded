package scanners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.StringUtils;
import utils.Logger;

/**
 * The user's scanners (ScannerModel), kept as one serialized blob where the subclass stores it:
 * a JSON array of {"name", "instrument", "type", "location", "filters": [{"name", "value"}]}.
 * The list is read from the blob on first use; save() writes it back.
 */
public abstract class ScannerStore {
    protected static volatile ScannerStore instance;

    private List m_scanners;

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

    public synchronized void save() {
        setBlob(serialize(getScannerList()));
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
                ScannerParams p = ((ScannerModel) o).getParams();
                JSONArray filters = new JSONArray();
                for (Object f : p.getFilters()) {
                    ScannerFilter filter = (ScannerFilter) f;
                    filters.put(new JSONObject().put("name", filter.getName()).put("value", filter.getValue()));
                }
                array.put(new JSONObject().put("name", p.getName()).put("instrument", p.getInstrument())
                        .put("type", p.getScanType()).put("location", p.getLocation()).put("filters", filters));
            }
        } catch (JSONException e) {
            Logger.error("ScannerStore: scanners not saved " + e);
        }
        return array.toString();
    }
}
