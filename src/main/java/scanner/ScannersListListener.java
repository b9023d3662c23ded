package scanner;

/** Hears what becomes of the scanners list's request (asked, received, failed) and holds the list's host. */
public interface ScannersListListener {
    void setScannersListHost(ScannersListHost host);

    ScannersListHost getScannersListHost();

    void onScannersRequested();

    void onScannersReceived();

    void onScannersFailed(String error);
}
