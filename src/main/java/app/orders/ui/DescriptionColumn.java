/*
 * Right-aligned order column whose cell text is the order's trading class. A DescriptionHolder
 * draws it, and it names the quantity column as related.
 */
package app.orders.ui;

import alignment.ColumnAlignment;

import androidx.annotation.NonNull;

import app.orders.table.OrderColumnBase;
import app.orders.table.OrderRow;

import android.view.View;

import atws.shared.ui.table.ColumnViewHolder;

import columns.ColumnIds;

import resources.ResourceStrings;

import rows.TableRow;

public class DescriptionColumn extends OrderColumnBase {
  public static final int titleRes = ResourceStrings.getInteger(2131493065);

  public DescriptionColumn() {
    super("o.fp", titleRes, 5, ResourceStrings.getString(2132085434));
    setAlignment(ColumnAlignment.RIGHT);
  }

  @Override
  public String getCellText(@NonNull OrderRow row) {
    return row.getOrderInfo().getTradingClass();
  }

  @Override
  public Integer[] getRelatedColumnIds() {
    return new Integer[] { ColumnIds.QTY };
  }

  @Override
  public ColumnViewHolder createHolder(View view) {
    int position = getPosition();
    // DescriptionHolder keeps this column so it can read the cell text at bind time, and gets the
    // column's position and width when the holder is made.
    return new DescriptionHolder(this, view, position, getWidth());
  }

  @Override
  public Object getValue(TableRow row) {
    // Delegates to OrderColumnBase.getCellValue instead of TableColumn's own getValue.
    return getCellValue(row);
  }
}
