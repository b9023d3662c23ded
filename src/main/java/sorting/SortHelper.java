package sorting;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.TableCallbacks;
import rows.TableRow;

/**
 * Sorts the rows of a table by one column. A tap on a column's header sorts by that column, a
 * second tap reverses the order; the table is told through onColumnChanged. Values that read as
 * numbers compare as numbers, others as text; empty values go last.
 */
public class SortHelper {
    public final Context context;
    public final TableCallbacks table;
    public final boolean showInBackground;
    public ColumnSpec sortColumn;
    public boolean ascending = true;

    public SortHelper(Context context, TableCallbacks table) {
        this(context, table, false);
    }

    public SortHelper(Context context, TableCallbacks table, boolean showInBackground) {
        this.context = context;
        this.table = table;
        this.showInBackground = showInBackground;
    }

    public boolean isSortable() {
        return true;
    }

    public boolean isActive() {
        return sortColumn != null;
    }

    public boolean hasSortColumn() {
        return isActive();
    }

    public ColumnSpec getSortColumn() {
        return sortColumn;
    }

    /** 1 ascending, -1 descending, 0 when not sorted. */
    public int getSortDirection() {
        return sortColumn == null ? 0 : ascending ? 1 : -1;
    }

    /** The sort in force, as text: column id and direction; null when not sorted. */
    public String getSortState() {
        return sortColumn == null ? null : sortColumn.getId() + (ascending ? "+" : "-");
    }

    /** Sorts by the column (none for null) in the given direction (ascending for null). */
    public void setSort(ColumnSpec column, Boolean ascending, boolean save) {
        if (sortColumn != null && sortColumn != column) {
            sortColumn.resetSort();
        }
        sortColumn = column;
        this.ascending = ascending == null || ascending;
        if (column != null) {
            column.setSortDirection(this.ascending ? 1 : -1);
        }
    }

    public void setSortColumn(ColumnSpec column, Boolean ascending, boolean save) {
        setSort(column, ascending, save);
    }

    public void reset(List rows) {
        setSort(null, null, false);
    }

    public void bindHeader(TextView header, final ColumnSpec column) {
        column.setHeaderView(header);
        if (!isSortable() || !column.isSortable()) {
            return;
        }
        header.setOnClickListener(v -> {
            boolean asc = sortColumn != column || !ascending;
            setSort(column, asc, true);
            if (table != null) {
                table.onColumnChanged(column, asc, true, true);
            }
        });
    }

    public void bindHeaderCell(TextView header, ColumnSpec column) {
        bindHeader(header, column);
    }

    /** The rows sorted: sortRows decides (a table with rows of its own kind decides there). */
    public List sort(List rows) {
        itemRows = rows != null ? rows : new ArrayList();
        return sortRows(rows);
    }

    /** A sorted copy of the rows; the rows as they are when no column is chosen. */
    public List sortRows(List rows) {
        if (rows == null || sortColumn == null) {
            return rows;
        }
        List sorted = new ArrayList(rows);
        final ColumnSpec column = sortColumn;
        Collections.sort(sorted, (a, b) -> compareByColumn(column, (TableRow) a, (TableRow) b));
        return sorted;
    }

    /** A sorted copy of the rows by the comparator. */
    public List sort(List rows, Comparator comparator) {
        List sorted = new ArrayList(rows);
        Collections.sort(sorted, comparator);
        return sorted;
    }

    /** Compares two rows by the column's values, in the sort's direction. */
    public int compareByColumn(ColumnSpec column, TableRow row1, TableRow row2) {
        Object v1 = column.getValue(row1);
        Object v2 = column.getValue(row2);
        int result = compareValues(v1, v2);
        boolean empty = v1 == null || v1.toString().trim().isEmpty() || v2 == null || v2.toString().trim().isEmpty();
        return ascending || empty ? result : -result;
    }

    /** The rows last given to sort. */
    private List itemRows = new ArrayList();

    /** The keys of the rows last given to sort. */
    public List getItemKeys() {
        List keys = new ArrayList();
        for (Object row : itemRows) {
            keys.add(((TableRow) row).getKey());
        }
        return keys;
    }

    /** The row the user checked last (a tap on it); null before any. */
    private TableRow checkedItem;

    public TableRow getCheckedItem() {
        return checkedItem;
    }

    /** The user checked a row: it is the checked row now, the one checked before is no longer. */
    public void onItemChecked(TableRow item) {
        if (checkedItem != null && checkedItem != item) {
            checkedItem.setChecked(false);
        }
        checkedItem = item;
        if (item != null) {
            item.setChecked(true);
        }
    }

    public List applySort(List rows) {
        return sort(rows);
    }

    public List resort(List rows) {
        return sort(rows);
    }

    public static int compareValues(Object a, Object b) {
        String sa = a != null ? a.toString().trim() : "";
        String sb = b != null ? b.toString().trim() : "";
        if (sa.isEmpty() || sb.isEmpty()) {
            return sa.isEmpty() ? (sb.isEmpty() ? 0 : 1) : -1;
        }
        Double da = number(sa);
        Double db = number(sb);
        if (da != null && db != null) {
            return Double.compare(da, db);
        }
        return sa.compareToIgnoreCase(sb);
    }

    public static Double number(String text) {
        String s = text.replace(",", "").replace("%", "").replace("+", "");
        int end = s.length();
        while (end > 0 && Character.isLetter(s.charAt(end - 1))) {
            end--;
        }
        try {
            return Double.valueOf(s.substring(0, end).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
