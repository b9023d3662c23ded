/*
 * Trade table column whose cell text is the trade's description. It has a separate long name taken
 * from resources and depends on data field id 6.
 */
package app.trades;

import resources.ResourceStrings;

import atws.activity.trades.TradesTableRow;

public class DescriptionColumn extends TradeColumn  {
  public final static int columnId = ResourceStrings.getInteger(2131493162);

  public DescriptionColumn() {
    super("t.ap", columnId, 5, ResourceStrings.getString(2132082981));
  }

  @Override
  public String getLongName() {
    return ResourceStrings.getString(2132082982);
  }

  @Override
  public String cellText(TradesTableRow tr2) {
      // Expects every row to carry trade data.
      return tr2.getTradeData().getDescription();
  }

  @Override
  public Integer[] fieldIds() {
     return new Integer[]{6};
  }
}
