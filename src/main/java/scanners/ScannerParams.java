package scanners;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a stored scanner scans: its name, the instrument (e.g. "STK"), the scan type (e.g.
 * "TOP_PERC_GAIN"), the location (e.g. "STK.US.MAJOR") and its filters (ScannerFilter).
 */
public class ScannerParams {
    private final String m_name;
    private final String m_instrument;
    private final String m_scanType;
    private String m_location;
    private List m_filters;

    public ScannerParams(String name, String instrument, String scanType, String location, List filters) {
        m_name = name;
        m_instrument = instrument;
        m_scanType = scanType;
        m_location = location;
        m_filters = filters != null ? filters : new ArrayList();
    }

    public String getName() {
        return m_name;
    }

    public String getInstrument() {
        return m_instrument;
    }

    public String getScanType() {
        return m_scanType;
    }

    public String getLocation() {
        return m_location;
    }

    public void setLocation(String location) {
        m_location = location;
    }

    public List getFilters() {
        return m_filters;
    }

    public void setFilters(List filters) {
        m_filters = filters != null ? filters : new ArrayList();
    }

    /** The scanner as the store and a scanner page keep it: {"name", "instrument", "type", "location", "filters": [{"name", "value"}]}. */
    public JSONObject getDefinition() throws JSONException {
        JSONArray filters = new JSONArray();
        for (Object f : m_filters) {
            ScannerFilter filter = (ScannerFilter) f;
            filters.put(new JSONObject().put("name", filter.getName()).put("value", filter.getValue()));
        }
        return new JSONObject().put("name", m_name).put("instrument", m_instrument)
                .put("type", m_scanType).put("location", m_location).put("filters", filters);
    }
}
