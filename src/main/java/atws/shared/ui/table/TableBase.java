package atws.shared.ui.table;

import android.view.View;

import atws.activity.base.ActivityCallbacks;
import rows.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * A list-view table of a screen that keeps its rows itself: the screen fills tableRows() and then
 * says that they changed.
 */
public abstract class TableBase extends BaseTableAdapter {
    public final List<TableRow> rows = new ArrayList<>();

    public TableBase(ActivityCallbacks callbacks, int rowLayoutId, TableLayout layout) {
        super(callbacks, rowLayoutId, layout);
    }

    /** The rows the screen shows, for the screen to fill. */
    public List<TableRow> tableRows() {
        return rows;
    }

    @Override
    public List loadRows() {
        return rows;
    }

    /** Whether the table shows a row of column titles. */
    public boolean hasColumnHeaders() {
        return true;
    }

    /** The title over the table; none by default. */
    public String tableTitle() {
        return null;
    }

    public View findView(int id) {
        return findViewById(id);
    }

    /** The rows were rebuilt: sorts and filters them again and redraws the list. */
    public void notifyRowsChanged() {
        refreshAllRows();
        notifyDataSetChanged();
    }

    /** The row at this position changed. */
    public void updateRow(int position) {
        if (position >= 0 && position < rows.size()) {
            notifySingleRow(rows.get(position));
        }
    }
}
