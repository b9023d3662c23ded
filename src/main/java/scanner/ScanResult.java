package scanner;

import java.util.Map;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;
import columns.ColumnIds;
import control.FieldFilter;
import control.Record;
import control.RecordListener;

/**
 * One result of a scan: a market-data record of the result's contract. It starts with what the
 * scan's answer gives (the symbol and the values of the scan's columns); its listener (the row
 * that shows it) hears of each change of the record.
 */
public class ScanResult extends Record {
    private volatile ScanResultListener m_listener;

    public ScanResult(ScannerData.Row row) {
        super(new ConidExchange(row.conidEx));
        setCommissionInfo(new CommissionInfo(row.symbol, null, null, null, null, null));
        FieldFilter changes = new FieldFilter();
        setValue(ColumnIds.SYMBOL, row.symbol, changes);
        for (Map.Entry<Integer, String> value : row.values.entrySet()) {
            setValue(value.getKey(), value.getValue(), changes);
        }
        addListener(new RecordListener() {
            @Override
            public void onRecordUpdated(Record record) {
                ScanResultListener listener = m_listener;
                if (listener != null) {
                    listener.onResultUpdated(ScanResult.this);
                }
            }
        }, false);
    }

    public void setListener(ScanResultListener listener) {
        m_listener = listener;
    }
}
