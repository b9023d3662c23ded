/*
 * A numeric field bound to the quantity views of the host page. Its value comes from the order's
 * offset value, and whether it accepts an empty entry or only integers both depend on the data
 * holder's whole-number requirement. refresh recomputes its read-only state from the holder each
 * time.
 */
package atws.shared.activity.orders;

import app.ids.ViewIds;

import fields.FieldDefs;

import orders.Order;
import orders.OrderEntryMode;

public class OrderParamItemQuantity extends OrderParamItemNumeric
{
  public OrderParamItemQuantity( OrderEntryHost page, OrderEntryFieldBase2.ValueChangeListener listener, OrderEntryDataHolder holder )
  {
    super( holder,
           page,
           null,
           page.findViewById( ViewIds.quantity_row ),
           ViewIds.quantity_label,
           ViewIds.quantity_value,
           listener,
           ViewIds.quantity_down,
           ViewIds.quantity_up,
           ViewIds.quantity_edit,
           ViewIds.quantity_unit );
  }

  @Override
  public boolean isEmptyAllowed()
  {
    // This is the opposite of isIntegerOnly: when whole numbers are required, the field must hold
    // an integer and may not be left empty.
    return !getDataHolder().requiresWholeNumber();
  }

  @Override
  public void applyValue( Object o )
  {
    setValueFromObject( ((Order)o).getOffsetValue() );
    setActive( !getDataHolder().isOrderLocked() );
  }

  /**
   * Returns the same key as the price offset field, FieldDefs.OFFSET_VALUE.
   */
  @Override
  public int getKeyId()
  {
    return FieldDefs.OFFSET_VALUE.id();
  }

  @Override
  public OrderEntryMode getFieldType()
  {
    return BaseOrderEntryDataHolder.TRAIL_PERCENT;
  }

  @Override
  public int getLayoutId()
  {
    return ViewIds.quantity_layout;
  }

  @Override
  public void refresh()
  {
    OrderEntryDataHolder dataHolder = getDataHolder();
    setReadOnly( dataHolder.isQuantityApplicable() && !dataHolder.isReadOnly() );
  }

  @Override
  public boolean hasRecord()
  {
    return true;
  }

  @Override
  public boolean isIntegerOnly()
  {
    return getDataHolder().requiresWholeNumber();
  }
}
