/*
 * View holder that styles its text with the SymbolColumn's cell text, applies a colour from the
 * order's display size and the column's indicator width, and then runs the base bindRow.
 */
package app.orders.ui;

import app.orders.table.OrderColumnBase;
import app.orders.table.OrderRow;

import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.TableTextStyler;

import orders.OrderInfo;

import rows.TableRow;

public class SymbolHolder extends OrderColumnBase.ColumnHolder {

  private final SymbolColumn column;

  public SymbolHolder(SymbolColumn column, View view, int position, int width) {
    column.super(view, position, width);
    this.column = column;
  }

  @Override
  public void bindRow(TableRow row) {
    TextView view = getTextView();
    OrderRow orderRow = (OrderRow) row;
    TableTextStyler.style(orderRow, view, column.getCellText(orderRow));
    OrderInfo o = orderRow.getOrderInfo();
    // A row with no order info uses display size 0.
    int displaySize = o != null ? o.getDisplaySize() : 0;
    TableTextStyler.applyColor(view, displaySize, SymbolColumn.getIndicatorWidth());
    super.bindRow(row);
  }
}
