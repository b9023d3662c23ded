package tablemodel;

import amc.table.ListState;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;
import rows.RowSet;

/**
 * The model of a table of quotes that arrive as a list: its rows, and what the list shows while it
 * has none (loading, or empty with a message). Changes reach the table view on the main thread.
 */
public class QuoteTableModel extends TableModel {
    private volatile ListState m_listState = ListState.LOADING;
    private volatile String m_listStateMessage;

    public QuoteTableModel(FixedColumnTableAdapter adapter) {
        super(adapter);
    }

    public RowSet rows() {
        return getRows();
    }

    public ListState getListState() {
        return m_listState;
    }

    /** The text the list shows in its state (e.g. "Loading..." or "No results"). */
    public String getListStateMessage() {
        return m_listStateMessage;
    }

    public void setListState(ListState state, String message) {
        m_listState = state;
        m_listStateMessage = message;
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
