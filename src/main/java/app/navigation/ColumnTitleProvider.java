package app.navigation;

import atws.shared.sydalio.ColumnMetrics;

public interface ColumnTitleProvider {
  /**
   * The title and the header come from the same column id and metrics.
   */
  String getColumnTitle(int columnId, ColumnMetrics metrics);
  String getColumnHeader(int columnId, ColumnMetrics metrics);
}
