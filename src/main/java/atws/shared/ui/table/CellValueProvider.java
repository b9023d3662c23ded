package atws.shared.ui.table;

import rows.TableRow;

/**
 * A column that gives the value of its cell in a row (what the row is sorted and compared by).
 */
public interface CellValueProvider {
    Object getValue(TableRow row);
}
