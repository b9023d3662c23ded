package mktdata;

import org.json.JSONObject;

/**
 * What a scanner page scans: its scan type (the security type, e.g. "STK") and the scanner's
 * definition as the page keeps it (JSON), sent as they are with the scanner query.
 */
public final class ScannerInstruments {
    private final String m_scanType;
    private final JSONObject m_definition;

    private ScannerInstruments(String scanType, JSONObject definition) {
        m_scanType = scanType;
        m_definition = definition;
    }

    public static ScannerInstruments fromJson(String scanType, JSONObject definition) {
        if (definition == null) {
            throw new IllegalArgumentException("No scanner definition");
        }
        return new ScannerInstruments(scanType, definition);
    }

    public String getScanType() {
        return m_scanType;
    }

    public JSONObject getDefinition() {
        return m_definition;
    }
}
