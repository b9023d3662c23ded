package scanner;

/** Receives the answers of a scan. */
public interface ScannerCommandCallback {
    void onFail(String[] errors);

    void onData(ScannerData data);
}
