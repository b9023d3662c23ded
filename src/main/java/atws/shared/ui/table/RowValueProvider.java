package atws.shared.ui.table;

import rows.TableRow;

/**
 * A column that gives the value of a row (what the row is sorted and searched by), and the value
 * that stands for a row without one.
 */
public interface RowValueProvider {
    Object getRowValue(TableRow row);

    String getEmptyValue();
}
