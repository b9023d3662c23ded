/*
 * Calls from the table back to its screen for selection, column changes and redraws.
 */
package atws.shared.ui.table;

import rows.TableRow;

public interface TableCallbacks {
  boolean isRowSelected(TableRow row);

  boolean onColumnChanged(ColumnSpec column, Boolean width, boolean row, boolean apply);

  void refreshView();
}
