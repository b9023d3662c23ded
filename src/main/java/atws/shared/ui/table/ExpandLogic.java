package atws.shared.ui.table;

import android.view.View;

import java.util.Collections;
import java.util.List;

import actions.RowAction;
import rows.RowSet;
import rows.TableRow;

/**
 * Expands one row of a table at a time to show more of it. The row is remembered by its key, so
 * it stays expanded when the rows are rebuilt. NULL expands nothing.
 */
public class ExpandLogic {
    public static final ExpandLogic NULL = new ExpandLogic();

    public String expandedKey;

    public static boolean isActive(ExpandLogic logic) {
        return logic != null && logic != NULL;
    }

    public static boolean isEnabled(ExpandLogic logic) {
        return isActive(logic);
    }

    // ---- holders of the expanded part

    public RowHolder createHolder(View view, int viewType) {
        return createViewHolder(view, viewType);
    }

    public RowHolder createViewHolder(View view, int viewType) {
        return createViewHolderForType(view, viewType);
    }

    public RowHolder createViewHolderForType(View view, int viewType) {
        return createHolderForType(view, viewType);
    }

    public RowHolder createHolderForType(View view, int viewType) {
        return null;
    }

    public ColumnViewHolder createHolder(View view, TableRow row) {
        RowHolder holder = createHolderFor(view, row);
        return holder == null || holder instanceof ColumnViewHolder ? (ColumnViewHolder) holder : new ColumnViewHolder.Wrapper(holder);
    }

    public RowHolder createHolderFor(View view, TableRow row) {
        return createHolderForRow(view, row);
    }

    public RowHolder createHolderForRow(View view, TableRow row) {
        return null;
    }

    // ---- state

    public boolean isExpandable(int position, List rows) {
        TableRow row = rowAt(position, rows);
        return row != null && row.isExpandable();
    }

    public boolean isExpanded(int position, List rows) {
        TableRow row = rowAt(position, rows);
        return row != null && row.isExpanded();
    }

    /** The expanded row, or null. */
    public TableRow getSelectedRow(List rows) {
        if (expandedKey == null || rows == null) {
            return null;
        }
        for (Object o : rows) {
            TableRow row = (TableRow) o;
            if (expandedKey.equals(row.getKey())) {
                return row;
            }
        }
        return null;
    }

    public TableRow findSelectedRow(List rows) {
        return getSelectedRow(rows);
    }

    /** Expands the row at the position (collapsing the one expanded before) or collapses it. */
    public void setExpanded(int position, List rows, boolean expand) {
        TableRow row = rowAt(position, rows);
        if (row == null || expand && !row.isExpandable()) {
            return;
        }
        expandedKey = expand ? row.getKey() : null;
        refresh(rows);
        onRowTap(row);
    }

    public void perform(RowAction action, List rows, TableHost host) {
        TableRow row = rowAt(action.position, rows);
        if (row == null) {
            return;
        }
        switch (action.type) {
            case EXPAND:
                setExpanded(action.position, rows, true);
                break;
            case COLLAPSE:
                setExpanded(action.position, rows, false);
                break;
            default:
                setExpanded(action.position, rows, !row.isExpanded());
        }
    }

    public void handleAction(RowAction action, List rows, TableHost host) {
        perform(action, rows, host);
    }

    /** Marks the remembered row expanded and all others collapsed. */
    public void refresh(List rows) {
        if (rows != null) {
            for (Object o : rows) {
                TableRow row = (TableRow) o;
                row.setExpanded(expandedKey != null && expandedKey.equals(row.getKey()));
            }
        }
        onRefresh();
    }

    public void applyTo(List rows) {
        refresh(rows);
    }

    public void notifyRows(RowSet rows) {
        refresh(rows);
    }

    /** The expanded row's key is gone from the rows: nothing stays expanded. */
    public void notifyExpanded(String key, RowSet rows) {
        if (key != null && key.equals(expandedKey) && getSelectedRow(rows) == null) {
            expandedKey = null;
        }
        refresh(rows);
    }

    public void notifyColumn(String columnField, List rows) {
    }

    public void applyColumnMode(List rows, String columnField, int displayMode) {
    }

    public void bindRows(RecordRow row, List rows, TableHost host) {
    }

    public void sort(List rows, String column, int order) {
    }

    /**
     * Rows from pos on were updated; rowCodes are their keys. Says whether the expanded row is among
     * them, so that its expanded part is drawn again.
     */
    public boolean onRowsUpdated(int pos, List rowCodes) {
        return expandedKey != null && rowCodes != null && rowCodes.contains(expandedKey);
    }

    /** The keys of the expanded rows: the one expanded row, or none. */
    public List<String> getExpandedRows() {
        return expandedKey == null ? Collections.<String>emptyList() : Collections.singletonList(expandedKey);
    }

    // ---- hooks

    public void onRefresh() {
    }

    /** The table's local search text (a table with a search box sets it); null: none. */
    public String filterText;

    public String getFilterText() {
        return filterText;
    }

    /** Rows of a type with their nested rows are shown: the expanded one is marked; false keeps them out. */
    public boolean processRows(int type, List nestedTables) {
        refresh(nestedTables);
        return true;
    }

    /** A row's line was tapped (before the table's click listener hears it). */
    public void onRowClicked(TableRow row) {
    }

    /** The table's rows or columns changed. */
    public void onTableChanged() {
    }

    /** The screen that the expanded rows' actions run in; none by default. */
    public atws.shared.activity.base.ActivityHandle activityHandle() {
        return null;
    }

    public void onRowTap(TableRow row) {
    }

    public static TableRow rowAt(int position, List rows) {
        return rows != null && position >= 0 && position < rows.size() ? (TableRow) rows.get(position) : null;
    }
}
