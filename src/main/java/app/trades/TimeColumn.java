/*
 * Trades table column that shows each row's formatted date. It uses default alignment, and its
 * minimum width and cell layout come from resources.
 */
package app.trades;

import alignment.ColumnAlignment;
import resources.ResourceStrings;

import atws.activity.trades.TradesTableRow;

public class TimeColumn extends TradeColumn {
  public static final int columnId = ResourceStrings.getInteger(2131493167);

  public TimeColumn() {
    super("t.tm", columnId, 3, ResourceStrings.getString(2132086046));
    setAlignment(ColumnAlignment.DEFAULT);
    setMinWidth(2131625491);
    setCellLayout(2131625507);
  }

  @Override
  public String cellText(TradesTableRow row) {
    return row.getFormattedDate();
  }

  @Override
  public Integer[] columnTypes() {
    return new Integer[]{4};
  }
}
