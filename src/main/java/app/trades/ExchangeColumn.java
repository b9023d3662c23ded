/*
 * Defines the trades table column that shows each trade's exchange. It is built through
 * TradeColumn with the "t.ex" table name and a title read from string resources.
 */
package app.trades;

import resources.ResourceStrings;

import atws.activity.trades.TradesTableRow;

public class ExchangeColumn extends TradeColumn {
  public static final int columnId = ResourceStrings.getInteger(2131493164);

  public ExchangeColumn() {
    super("t.ex", columnId, 5, ResourceStrings.getString(2132083639));
  }

  @Override
  public String cellText(TradesTableRow row) {
    return row.getTradeData().getExchange();
  }

  @Override
  public Integer[] columnTypes() {
    return new Integer[]{10};
  }

  @Override
  public String title() {
    return ResourceStrings.getString(2132083640);
  }
}
