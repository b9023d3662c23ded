/*
 * Gives a column's title from its id and metrics; by default the title is the column's header.
 */
package app.navigation;

import atws.shared.sydalio.SydaLioItem;

public interface ColumnTitleProvider {
  default String getColumnTitle(int columnId, SydaLioItem metrics) {
    return getColumnHeader(columnId, metrics);
  }
  String getColumnHeader(int columnId, SydaLioItem metrics);
}
