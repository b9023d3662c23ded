package scanner;

import java.util.List;

/** Receives the rows of a scan, its columns and how many matched, or its errors. */
public interface ScannerCallback {
    void onFail(String[] errors);

    void onResults(List rows, List columns, int total);
}
