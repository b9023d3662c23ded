/*
 * View holder that runs the base bind, then styles its text view with the trading-class text its
 * DescriptionColumn gives for the row.
 */
package app.orders.ui;

import app.orders.table.OrderColumnBase;
import app.orders.table.OrderRow;

import android.view.View;

import atws.shared.ui.table.TableTextStyler;

import rows.TableRow;

public class DescriptionHolder extends OrderColumnBase.ColumnHolder {

  private final DescriptionColumn column;

  public DescriptionHolder(DescriptionColumn column, View view, int position, int width) {
    // ColumnHolder is an inner class of OrderColumnBase, so the column has to be the enclosing
    // instance of the super call.
    column.super(view, position, width);
    this.column = column;
  }

  @Override
  public void bind(int rowPos, TableRow row) {
    super.bind(rowPos, row);
    OrderRow orderRow = (OrderRow) row;
    TableTextStyler.style(orderRow, getTextView(), column.getCellText(orderRow));
  }
}
