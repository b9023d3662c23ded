/*
 * Left-aligned order column whose text is one of two resource strings, chosen by the order side of
 * the row's right character, or empty when there is none. Its holder colours the text for each
 * row.
 */
package app.orders.ui;

import alignment.ColumnAlignment;

import androidx.annotation.NonNull;

import app.orders.table.OrderColumnBase;
import app.orders.table.OrderRow;

import android.view.View;

import atws.shared.ui.table.ColumnViewHolder;

import control.OrderSide;

import resources.ResourceStrings;

public class ExchangeColumn extends OrderColumnBase {

  public static final int titleRes = ResourceStrings.getInteger(2131493062);

  public ExchangeColumn() {
    super("o.ac", titleRes, 5, ResourceStrings.getString(2132082740));
    setAlignment(ColumnAlignment.LEFT);
  }

  @Override
  public String getCellText(@NonNull OrderRow row) {
    Character actionColumn = row.getRightChar();
    if (actionColumn == null) {
      return "";
    } else {
      // OrderSide.fromCharacter maps the character; isBuy picks the first string, and any other
      // side gets the second.
      return OrderSide.fromCharacter(actionColumn).isBuy() ? ResourceStrings.getString(2132083074) : ResourceStrings.getString(2132085784);
    }
  }

  @Override
  public Integer[] getRelatedColumnIds() {
    return new Integer[] {};
  }

  @Override
  public ColumnViewHolder createHolder(View view) {
    int position = getPosition();
    // The same view is passed as both the holder's view and its item view, whose context the
    // holder uses for colours.
    return new ExchangeColumnHolder(this, view, position, getWidth(), view);
  }
}
