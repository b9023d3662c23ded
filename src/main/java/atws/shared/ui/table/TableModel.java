package atws.shared.ui.table;

import tableevents.TableEventListener;

import android.os.Handler;
import android.os.Looper;

import amc.table.ListState;
import rows.RowSet;
import table.ListTableModel;
import utils.TaggedLogger;

/**
 * The rows of a table and where they come from, kept apart from the table that shows them: the
 * model stays while tables attach to it and go. One table view is attached at a time; work for it
 * is posted to the main thread.
 */
public class TableModel implements ListTableModel {
    public final RowSet rows = new RowSet();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public FixedTableModelView tableView;
    public FixedColumnTableAdapter boundAdapter;
    public boolean destroyed;
    public TaggedLogger logger;
    /** Where the model's table lives now (its activity or fragment). */
    public TableHost tableHost;

    private volatile ListState m_listState;
    private volatile String m_listStateMessage;

    public TableModel(FixedColumnTableAdapter adapter) {
        this.tableView = adapter;
    }

    public String getTag() {
        return getModelTag();
    }

    /** The name the model's log lines carry. */
    public String getModelTag() {
        return getClass().getSimpleName();
    }

    /** The text the table shows when it has no rows; none unless the model names one. */
    public String getEmptyMessage() {
        return "";
    }

    /** The state set last; until one is set, the list is loading while it has no rows. */
    @Override
    public ListState getListState() {
        ListState state = m_listState;
        return state != null ? state : getRowCount() > 0 ? ListState.LOADED : ListState.LOADING;
    }

    /** The text the list shows in its state (e.g. "Loading..." or "No results"). */
    public String getListStateMessage() {
        return m_listStateMessage;
    }

    public void setListState(ListState state, String message) {
        m_listState = state;
        m_listStateMessage = message;
    }

    public String getModelName() {
        return getTag();
    }

    public TaggedLogger logger() {
        if (logger == null) {
            logger = new TaggedLogger("[" + getModelName() + "]");
        }
        return logger;
    }

    public RowSet getRows() {
        return rows;
    }

    public RowSet getRowSet() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getHeaderText() {
        return "";
    }

    /** Asks for the model's data; the rows arrive later. */
    public void requestData() {
    }

    /** Called when a table binds the model: loads the data when there is none yet. */
    public void prepare() {
        if (rows.isEmpty()) {
            requestData();
        }
    }

    public FixedTableModelView getTableView() {
        return tableView;
    }

    public void setTableView(FixedTableModelView view) {
        this.tableView = view;
    }

    public void setTableHost(TableHost host) {
        this.tableHost = host;
    }

    /** The adapter bound to the model now (null when none is). */
    public void attach(FixedColumnTableAdapter adapter) {
        this.boundAdapter = adapter;
        setTableView(adapter);
        if (this instanceof TableEventListener) {
            ((TableEventListener) this).onTableCreated();
        }
    }

    public FixedColumnTableAdapter getBoundAdapter() {
        return boundAdapter;
    }

    /** Runs the work on the main thread, unless the model is destroyed by then. */
    public void post(Runnable runnable) {
        handler.post(() -> {
            if (!destroyed) {
                runnable.run();
            }
        });
    }

    public void notifyRowsChanged() {
        post(() -> {
            FixedTableModelView view = getTableView();
            if (view != null) {
                view.notifyDataSetChanged();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        tableView = null;
        boundAdapter = null;
    }
}
