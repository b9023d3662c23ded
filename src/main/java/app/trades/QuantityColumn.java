/*
 * Trades table column for quantity. It prefers the row's average fill quantity and otherwise shows
 * the plain trade quantity.
 */
package app.trades;

import resources.ResourceStrings;
import common.StringUtils;

import atws.activity.trades.TradesTableRow;

import control.OrderSide;

public class QuantityColumn extends TradeColumn {
  public static final int columnId = ResourceStrings.getInteger(2131493165);

  public QuantityColumn() {
    super("t.qt", columnId, 5, ResourceStrings.getString(2132085504));
  }

  @Override
  public String cellText(TradesTableRow row) {
    OrderSide contract = row.getContract();
    String avgFillQty = row.getTradeData().getAvgFillQuantity();
    // The plain quantity is shown when the average fill text is empty, when the row has no
    // contract, or when the contract's showsAvgFillQuantity is false. The null check on contract
    // comes before the call to showsAvgFillQuantity.
    return StringUtils.isNotEmpty(avgFillQty) && contract != null && contract.showsAvgFillQuantity() ? avgFillQty : row.getTradeData().getQuantity();
  }

  @Override
  public Integer[] columnTypes() {
    return new Integer[]{5};
  }

  @Override
  public String title() {
    return ResourceStrings.getString(2132085507);
  }
}
