/*
 * Drop-down callbacks for the trailing unit field that always place the popup with the fixed
 * ANCHOR_RECT.
 */
package atws.shared.activity.orders;

import android.graphics.Rect;

public class TrailingUnitAdapter extends DropDownOrderField.DropDownCallbacks
{
  public TrailingUnitAdapter( OrderParamItemTrailingUnit outer, OrderFlags delegate )
  {
    // The base is an inner class of DropDownOrderField, so it has to be created on the outer unit
    // field as its enclosing instance.
    outer.super( delegate );
  }

  @Override
  public Rect getPopupBounds()
  {
    return OrderParamItemTrailingUnit.getAnchorRect();
  }
}
