/*
 * Lists what a fixed-column table view offers its model: binding and showing rows, row expansion,
 * visibility checks and model binding. Only updateRow has a default.
 */
package atws.shared.ui.table;

import android.app.Activity;

import rows.TableRow;

public interface FixedTableModelView {
  Activity getActivity();

  void setColumnLabel(String label, int index);

  void bindRow(RecordRow row);

  void showRow(TableRow row);

  default void updateRow(TableRow row) {
    // Updating a row defaults to showing it again.
    showRow(row);
  }

  void runExpandActionAsync(boolean expand, int index, Runnable callback);

  boolean isExpanded(int index);

  void expandRow(int index);

  void notifyDataSetChanged();

  void showRows(int[] indices);

  boolean isRowVisible(int index);

  TableModel getModel();

  void refreshExpanded();

  void refreshRows();

  void showRowAt(int index);

  void onExpandedKeyDeleted();

  void onBindDone();

  void bindModel();

  void onUnbind();
}
