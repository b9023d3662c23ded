/*
 * Declares a scanner model's hooks: show a message, post work to the UI, and expose its table and
 * row source.
 */
package scanner2;

import scanner.ScannerRowSource;

import tablemodel.QuoteTableModel;

public interface ScannerModel {

    void showMessage(String message);

    void postToUi(Runnable r);

    QuoteTableModel getTableModel();

    ScannerRowSource getRowSource();
}
