/*
 * Trade table column showing the trade price, depending on data field 11.
 */
package app.trades;

import resources.ResourceStrings;

import atws.activity.trades.TradesTableRow;

public class PriceColumn extends TradeColumn  {
  public final static int columnId = ResourceStrings.getInteger(2131493163);
  public PriceColumn() {
    super("t.co", columnId, 5, ResourceStrings.getString(2132083283));
  }

  @Override
  public String getLongName() {
    return ResourceStrings.getString(2132083281);
  }

  @Override
  public String cellText(TradesTableRow tr2) {
    Double price = tr2.getTradeData().getPrice();
    // A missing price gives a null cell; otherwise Double.toString is used, so 12.5 becomes
    // "12.5".
    return price == null ? null : price.toString();
  }

  @Override
  public Integer[] fieldIds() {
    return new Integer[]{11};
  }
}
