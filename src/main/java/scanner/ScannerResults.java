package scanner;

import java.util.ArrayList;
import java.util.List;

import fields.ChooserHolder;
import fields.FieldDefs;

import fix.message.FixMessage;

import marketdata.MarketDataMessage;

/**
 * The rows of the running scan: each answer replaces them, and the scan's market data (groups of
 * SERVER_ID and a field per column id) fills in their values.
 */
public class ScannerResults {
    private volatile ScannerData m_data = new ScannerData(new ArrayList<>(), new ArrayList<>(), 0);

    public static ScannerResults from(ScannerData data) {
        ScannerResults results = new ScannerResults();
        results.update(data);
        return results;
    }

    public void update(ScannerData data) {
        m_data = data;
    }

    public List<ScannerData.Row> rows() {
        return m_data.rows;
    }

    public List<Integer> columns() {
        return m_data.columns;
    }

    public int total() {
        return m_data.total;
    }

    public void updateMarketData(MarketDataMessage message) {
        for (Object o : message.records()) {
            FixMessage group = (FixMessage) o;
            String serverId = group.getFieldValue(FieldDefs.SERVER_ID.getTag());
            for (ScannerData.Row row : m_data.rows) {
                if (row.serverId.equals(serverId)) {
                    for (Object f : group.getFieldList()) {
                        ChooserHolder field = (ChooserHolder) f;
                        if (field.getTag() != FieldDefs.SERVER_ID.getTag() && field.getValue() != null) {
                            row.values.put(field.getTag(), field.getValue());
                        }
                    }
                }
            }
        }
    }
}
