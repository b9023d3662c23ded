/*
 * Cell holder for the symbol column. Besides the main text that TradeCellHolder binds, it fills a
 * second view with the trade's title.
 */
package app.trades;

import android.view.View;
import android.widget.TextView;

import app.contract.SecurityType;
import rows.TableRow;
import tradedata.TradeData;
import common.StringUtils;

import atws.activity.trades.TradesTableRow;

public class SymbolCellHolder extends TradeColumn.TradeCellHolder {
  private final TextView titleView;
  final SymbolColumn column;

  public SymbolCellHolder(SymbolColumn column, View view, int viewType, int horizontalPadding, TextView titleView) {
    // The column.super(...) form is required because TradeCellHolder is an inner class of
    // TradeColumn, so each holder belongs to one column instance.
    column.super(view, viewType, horizontalPadding);
    this.column = column;
    this.titleView = titleView;
  }

  @Override
  public void bind(TableRow row) {
    super.bind(row);
    // The text stays empty for rows that are not trade rows, rows without trade data, rows without
    // a title, and aggregate security types. Setting it to empty replaces any title the view
    // showed before.
    String text = "";
    if (row instanceof TradesTableRow) {
      TradeData tradeData = ((TradesTableRow) row).getTradeData();
      if (tradeData != null) {
        String title = tradeData.getTitle();
        boolean isAgg = SecurityType.AGGREGATE.key().equals(tradeData.getSecType());
        text = StringUtils.isNotEmpty(title) && !isAgg ? title : "";
      }
    }
    titleView.setText(text);
  }
}
