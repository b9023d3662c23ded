package mktdata;

import java.util.List;

/** Receives the rows a scanner query found, or its errors (each one line). */
public interface ScannerQuotesListener {
    void onError(String[] errors);

    void onQuotes(List rows);
}
