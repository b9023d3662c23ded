/*
 * View holder that runs the base bind, then sets its text colour from the order row's colour for
 * the item view's context.
 */
package app.orders.ui;

import app.orders.table.OrderColumnBase;
import app.orders.table.OrderRow;

import android.view.View;

import rows.TableRow;

public class ExchangeColumnHolder extends OrderColumnBase.ColumnHolder {

  private final View itemView;

  public ExchangeColumnHolder(ExchangeColumn column, View view, int position, int width, View itemView) {
    column.super(view, position, width);
    this.itemView = itemView;
  }

  @Override
  public void bind(int rowPos, TableRow row) {
    super.bind(rowPos, row);
    // Rows that are not OrderRow keep whatever colour the text view already had.
    if (row instanceof OrderRow) {
      OrderRow orderRow = (OrderRow) row;
      getTextView().setTextColor(orderRow.getColorFor(itemView.getContext()));
    }
  }
}
