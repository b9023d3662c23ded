package scannerdata;

import java.util.ArrayList;
import java.util.List;

import app.contract.ConidExchange;

/**
 * A scanner as a library page picked it: its id and name, the page name its results show under,
 * whether the user may change it, and the contracts it found (conid@exchange).
 */
public class ScannerDefinition {
    private final String m_scannerId;
    private final String m_name;
    private final String m_pageName;
    private final boolean m_readOnly;
    private final List<ConidExchange> m_rows;

    public ScannerDefinition(String scannerId, String name, String pageName, boolean readOnly, List<ConidExchange> rows) {
        m_scannerId = scannerId;
        m_name = name;
        m_pageName = pageName;
        m_readOnly = readOnly;
        m_rows = rows != null ? rows : new ArrayList<>();
    }

    public String getScannerId() {
        return m_scannerId;
    }

    public String getName() {
        return m_name;
    }

    public String getPageName() {
        return m_pageName;
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    public List<ConidExchange> getRows() {
        return m_rows;
    }
}
