package scanner;

import scanner2.ScannerTableModel;

/** The scanners list's data: its table and its subscription to the server's scanners. */
public interface ScannersListHost {
    void subscribe();

    void unsubscribe();

    ScannerTableModel getTableModel();
}
