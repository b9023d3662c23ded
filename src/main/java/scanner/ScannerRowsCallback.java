package scanner;

/** Receives the results of a scan query, or its errors. */
public interface ScannerRowsCallback {
    void onFail(String[] errors);

    void onResults(ScannerResults results);
}
