package scanner;

/** Hears when the data of a scan's result changes (the row that shows it is drawn again). */
public interface ScanResultListener {
    void onResultUpdated(ScanResult result);
}
