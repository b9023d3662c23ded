package atws.shared.ui.table;

import android.content.Context;

import app.contract.ConidExchange;
import control.EventContractData;

/**
 * Describes one column: its key, exchange, labels and a text formatted for a given context.
 */
public interface TableColumnInfo {

  boolean isPrimary();

  String getColumnKey();
  ConidExchange getExchange();
  String getLabel();
  String getTitle();
  String getSubtitle();
  String getTooltip();

  CharSequence formatText(Context context);

  /**
   * Columns are not selectable and have a null side unless they override these.
   */
  default boolean isSelectable() {
    return false;
  }

  /** A header row (a section's title) rather than a row of values. */
  default boolean isHeader() {
    return false;
  }

  /** A separator between sections (a header row), not a row of values. */
  default boolean isSeparator() {
    return isHeader();
  }

  /** The row's title, under the name the scanner's symbol cell reads. */
  default String getRowTitle() {
    return getTitle();
  }

  default EventContractData.Side getSide() {
    return null;
  }
}
