package scanner;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

/**
 * Takes the answers of a running scan for a table: each answer gives first the symbols of the
 * results in rank order (onSymbols), then the results themselves (onData, a ScanResult each). The
 * scan's answer has no title of its own, so label and subtitle are null. A failed scan leaves the
 * table as it is; its errors go to the log.
 */
public abstract class ScannerDataListener implements ScannerCallback {

    public abstract void onSymbols(String[] symbols);

    public abstract void onData(String label, String subtitle, List rows);

    @Override
    public void onFail(String[] errors) {
        Logger.error("Scan failed: " + String.join("; ", errors));
    }

    @Override
    public void onResults(List rows, List columns, int total) {
        String[] symbols = new String[rows.size()];
        List<ScanResult> results = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            ScannerData.Row row = (ScannerData.Row) rows.get(i);
            symbols[i] = row.symbol;
            results.add(new ScanResult(row));
        }
        onSymbols(symbols);
        onData(null, null, results);
    }
}
