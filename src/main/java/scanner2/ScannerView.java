/*
 * Declares the view side the scanner table model needs: label, source, table, UI posting and
 * change notifications.
 */
package scanner2;

import scanner.ScannerRequest;

import tablemodel.QuoteTableModel;

public interface ScannerView {

    String getLabel();

    void postToUi(Runnable r);

    ScannerRequest getSource();

    QuoteTableModel getTableModel();

    void showSymbols(String[] text);

    void notifyDataChanged();
}
