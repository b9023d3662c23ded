/*
 * Drives a quote table from scanner results delivered through the control registry. subscribe
 * sends one request, either the view's scanner source or a query by the view's label, and posts
 * the loading text. Data and symbol callbacks are re-posted through the view's postToUi, where
 * applyData or setSymbols replaces every row. After the rows are built, each result gets the row
 * listener, so later updates refresh its row. The subscribed flag keeps repeated subscribe calls
 * from sending more requests until unsubscribe clears it.
 */
package scanner2;

import amc.table.ListState;

import control.ContractRecord;
import control.ControlRegistry;

import java.util.List;

import scanner.ScanResult;
import scanner.ScanResultListener;
import scanner.ScannerDataListener;

import rows.QuoteRowItem;
import tablemodel.QuoteTableModel;
import rows.RowSet;
import tablemodel.SymbolRow;
import rows.TableRow;

import resources.Resources2;

import utils.Logger;

public class ScannerTableModel {

    public final QuoteTableModel table;

    public String m_label = "";
    public final ScannerView view;
    public String subtitle = "";

    public String filterText;
    public boolean m_subscribed = false;

    public ScannerTableModel(ScannerView view) {
        this.view = view;
        this.table = view.getTableModel();

        // Loading state with its localized text is set before any subscription exists; the list
        // state set later in applyData or showEmptyMessage replaces it.
        this.table.setListState(ListState.LOADING, Resources2.getString(Resources2.LOADING));
    }

    public String getTitle() {
        return m_label;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String text) {
        this.filterText = text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ScanResultListener m_rowListener = new ScanResultListener() {
        @Override
        public void onResultUpdated(final ScanResult r) {
            // In row update mode only the row whose record is this result is refreshed; otherwise
            // the update is fired for row index 0 alone.
            if (table.isRowUpdateMode()) {
                view.postToUi(
                        new Runnable() {
                            @Override
                            public void run() {
                                removeRow(r);
                            }
                        });
            } else {
                view.postToUi(
                        new Runnable() {
                            @Override
                            public void run() {
                                table.fireRowUpdated(0);
                            }
                        });
            }
        }
    };

    /**
     * Keeps every row. It compares each row's record with cr by reference, fires an update for the
     * first matching index and stops; with no match, nothing fires.
     */
    public final void removeRow(ContractRecord cr) {
        RowSet rowList = table.rows();
        for (int i = 0, l = rowList.size(); i < l; i++) {
            if (((QuoteRowItem) rowList.elementAt(i)).record() == cr) {
                table.fireRowUpdated(i);
                break;
            }
        }
    }

    public final ScannerDataListener dataListener = new ScannerDataListener() {
        @Override
        public void onSymbols(final String[] text) {
            view.postToUi(
                    new Runnable() {
                        @Override
                        public void run() {
                            setSymbols(text);
                        }
                    });
        }

        @Override
        public void onData(final String label, final String subtitle, final List rows) {
            view.postToUi(
                    new Runnable() {
                        @Override
                        public void run() {
                            applyData(label, subtitle, rows);
                        }
                    });
        }
    };

    /**
     * Clears the table and adds one placeholder row per symbol, then notifies the table, the view
     * and the symbol display, in that order.
     */
    public final void setSymbols(final String[] text) {
        RowSet set = table.rows();
        set.removeAllElements();

        for (String s : text) {
            TableRow row = new SymbolRow(s);
            row.setPlaceholder(true);
            set.add(row);
        }

        table.fireTableChanged();
        view.notifyDataChanged();
        view.showSymbols(text);
    }

    /**
     * Replaces every row with one ScannerRow per result, in list order; each element must be a
     * ScanResult or the cast fails.
     */
    public final void applyData(final String label,
                                final String subtitle,
                                final List rows) {
        m_label = label;
        this.subtitle = subtitle;

        RowSet rowList = table.rows();
        rowList.removeAllElements();
        int size = rows.size();

        for (int i = 0; i < size; ++i) {
            ScanResult r = (ScanResult) rows.get(i);
            ScannerRow row = new ScannerRow(r);
            rowList.add(row);
        }

        // Replaces the loading state with the empty state and no-results text together with the
        // new rows.
        table.setListState(ListState.EMPTY, Resources2.getString(Resources2.NO_RESULTS));
        table.fireTableChanged();
        view.notifyDataChanged();

        // Listeners are attached only after the rows are in the table, so an update callback can
        // find its row by record.
        for (int i = 0; i < size; ++i) {
            ScanResult r = (ScanResult) rows.get(i);
            r.setListener(m_rowListener);
        }
    }

    public void subscribe() {
        if (Logger.extLogEnabled()) {
            Logger.log("ScannerTableModel: subscribing [m_subscribed=" + m_subscribed + "]");
        }

        // While already subscribed, a repeated call only logs.
        if (!m_subscribed) {
            if (view.getSource() != null) {
                ControlRegistry.getInstance().sendScanner(view.getSource(), dataListener);
            } else {
                ControlRegistry.getInstance().sendScannerStringQuery(view.getLabel(), dataListener);
            }
            showEmptyMessage(Resources2.getString(Resources2.LOADING));
            m_subscribed = true;

        }
    }

    public final void showEmptyMessage(final String message) {
        view.postToUi(
                new Runnable() {
                    @Override
                    public void run() {
                        table.setListState(ListState.EMPTY, message);
                        table.fireListStateChanged();
                    }
                });
    }

    public void unsubscribe() {
        unsubscribeWith(true);
    }

    /**
     * With sendMessage false, the flag is still cleared but no cancel is sent, so a later
     * subscribe sends a fresh request.
     */
    public void unsubscribeWith(boolean sendMessage) {
        if (Logger.extLogEnabled()) {
            Logger.log("ScannerTableModel: unsubscribing [m_subscribed=" + m_subscribed + "; sendMessage=" + sendMessage + "]");
        }

        if (m_subscribed) {
            if (sendMessage) {
                ControlRegistry.getInstance().cancelScannerSubscription();
            }
        }

        m_subscribed = false;
    }
}
