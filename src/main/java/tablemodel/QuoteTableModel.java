package tablemodel;

import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;
import rows.RowSet;

/**
 * The model of a table of quotes that arrive as a list: its rows, and what the list shows while it
 * has none (loading, or empty with a message). Changes reach the table view on the main thread.
 */
public class QuoteTableModel extends TableModel {

    public QuoteTableModel(FixedColumnTableAdapter adapter) {
        super(adapter);
    }

    public RowSet rows() {
        return getRows();
    }

    /** True when a table view is bound, so that one changed row can be redrawn alone. */
    public boolean isRowUpdateMode() {
        return getTableView() != null;
    }

    public void fireRowUpdated(int index) {
        post(() -> {
            FixedTableModelView view = getTableView();
            if (view != null && index >= 0 && index < getRowCount()) {
                view.showRowAt(index);
            }
        });
    }

    public void fireTableChanged() {
        notifyRowsChanged();
    }

    public void fireListStateChanged() {
        notifyRowsChanged();
    }
}
