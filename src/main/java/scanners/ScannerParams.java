package scanners;

import java.util.ArrayList;
import java.util.List;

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
}
