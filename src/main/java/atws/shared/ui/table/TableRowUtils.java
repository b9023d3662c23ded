package atws.shared.ui.table;

import rows.TableRow;

/**
 * A table row as the cells need it: the row with its id (for the change styles).
 */
public final class TableRowUtils {

    private TableRowUtils() {
    }

    /** The row as a row with an id; null for a row without one. */
    public static RowIdProvider asRowItem(TableRow row) {
        return row instanceof RowIdProvider ? (RowIdProvider) row : null;
    }
}
