/*
 * Left-aligned order column that shows the order's route, or, when there is none, a label for its
 * clearing intent. getTitle returns a fixed resource string.
 */
package app.orders.ui;

import alignment.ColumnAlignment;

import androidx.annotation.NonNull;

import common.StringUtils;

import app.orders.table.OrderColumnBase;
import app.orders.table.OrderRow;

import columns.ColumnIds;

import orders.OrderTypeToken;

import resources.ResourceStrings;

public class OrderTypeColumn extends OrderColumnBase {

  public static final int titleRes = ResourceStrings.getInteger(2131493067);

  public OrderTypeColumn() {
    super("o.ty", titleRes, 5, ResourceStrings.getString(2132085286));
    setAlignment(ColumnAlignment.LEFT);
  }

  @Override
  public String getTitle() {
    return ResourceStrings.getString(2132086194);
  }

  @Override
  public String getCellText(@NonNull OrderRow row) {
    String route = row.getOrderInfo().getRoute();
    // An empty route falls through to the clearing intent: a code that OrderTypeToken knows shows
    // its label, and an unknown code shows as it is.
    if (StringUtils.isNotEmpty(route)) {
      return route;
    }
    String clearingIntent = row.getOrderInfo().getClearingIntent();
    OrderTypeToken token = OrderTypeToken.fromCode(clearingIntent);
    return OrderTypeToken.isUnknown(token) ? clearingIntent : token.getLabel();
  }

  @Override
  public Integer[] getRelatedColumnIds() {
    return new Integer[] { ColumnIds.ORDER_REF };
  }
}
