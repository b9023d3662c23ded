/*
 * Trade table column that shows the trade's side as display text. It uses its own layout, its own
 * text view and start alignment, and it creates TradeDescriptionColumnHolder cells so that the
 * text colour can follow the row.
 */
package app.trades;

import resources.ResourceStrings;

import android.view.View;

import atws.activity.trades.TradesTableRow;
import atws.shared.ui.table.ColumnViewHolder;

import alignment.ColumnAlignment;

import control.OrderSide;

import tradedata.TradeData;

public class TradeDescriptionColumn extends TradeColumn {
  public final static int columnId = ResourceStrings.getInteger(2131493161);
  public TradeDescriptionColumn() {
    super("t.ac", columnId, 5, ResourceStrings.getString(2132082740));

    setLayoutId(2131625527);

    setTextViewId(2131427726);

    setAlignment(ColumnAlignment.START);
  }

  @Override
  public String cellText(TradesTableRow tr2) {
    TradeData tableData = tr2.getTradeData();
    // Null trade data or a null side gives a null cell; otherwise the side code is converted to an
    // OrderSide.
    OrderSide side = tableData != null && tableData.getSide() != null ? OrderSide.fromCode(tableData.getSide()) : null;
    return side != null ? side.getDisplayText() : null;
  }

  @Override
  public Object cellValue(TradesTableRow tradesTableRow) {
    TradeData tableData = tradesTableRow.getTradeData();
    // The cell value is the raw side code as a string rather than the display text.
    return tableData != null && tableData.getSide() != null ? tableData.getSide().toString() : null;
  }

  @Override
  public Integer[] fieldIds() {
     return new Integer[]{2};
  }

  @Override
  public ColumnViewHolder createHolder(View view) {
    // The same view is passed as both the cell view and the row view.
    return new TradeDescriptionColumnHolder(this, view, getTextViewId(), getWidth(), view);
  }
}
