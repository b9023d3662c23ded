/*
 * Right-aligned order column whose text is the order's name or default. A SymbolHolder draws it
 * and also colours the cell from the order's display size and a pixel width this column reads
 * once.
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

public class SymbolColumn extends OrderColumnBase {
  public static final int titleRes = ResourceStrings.getInteger(2131493066);
  /**
   * Pixel size read from resources when the class loads; getIndicatorWidth returns it.
   */
  public static final int widthRes = ResourceStrings.getDimensionPixels(2131166728);

  public SymbolColumn() {
    super("o.lst", titleRes, 5, ResourceStrings.getString(2132084733));
    setAlignment(ColumnAlignment.RIGHT);
  }

  public static int getIndicatorWidth() {
    return widthRes;
  }

  @Override
  public String getCellText(@NonNull OrderRow row) {
    // Rows without order info give null text instead of failing on the lookup.
    return row.getOrderInfo() == null ? null : row.getOrderInfo().getNameOrDefault();
  }

  @Override
  public Integer[] getRelatedColumnIds() {
    return new Integer[] { ColumnIds.DESCRIPTION_1, ColumnIds.OPTION_TYPE };
  }

  @Override
  public ColumnViewHolder createHolder(View view) {
    int position = getPosition();
    return new SymbolHolder(this, view, position, getWidth());
  }

  @Override
  public Object getValue(TableRow row) {
    return getCellValue(row);
  }
}
