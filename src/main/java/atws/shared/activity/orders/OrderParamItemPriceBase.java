/*
 * A numeric field for a peg price offset, bound to the price_offset views of the host page.
 * Subclasses choose through isUsingBidSide which of the order's two offset values the field shows.
 * Each applyValue loads the chosen offset and activates the field only while the data holder
 * reports the order as not locked.
 */
package atws.shared.activity.orders;

import app.ids.ViewIds;

import fields.FieldDefs;

import orders.Order;
import orders.OrderEntryMode;

public abstract class OrderParamItemPriceBase extends OrderParamItemNumeric
{
  public OrderParamItemPriceBase( OrderEntryHost page, OrderEntryFieldBase2.ValueChangeListener listener, OrderEntryDataHolder dataHolder )
  {
    super( dataHolder,
           page,
           null,
           page.findViewById( ViewIds.price_offset_row ),
           ViewIds.price_offset_label,
           ViewIds.price_offset_value,
           listener, ViewIds.price_offset_down,
           ViewIds.price_offset_up,
           ViewIds.price_offset_edit,
           ViewIds.price_offset_unit
    );
  }

  @Override
  public void applyValue( Object o )
  {
    Order order = (Order)o;
    // True reads the order's primary offset value; false reads its secondary one.
    Object value = isUsingBidSide() ? order.getOffsetValue() : order.getSecondaryOffsetValue();
    setValueFromObject( value );
    setActive( !getDataHolder().isOrderLocked() );
  }

  public abstract boolean isUsingBidSide();

  /**
   * Returns the same key as OrderParamItemQuantity, FieldDefs.OFFSET_VALUE.
   */
  @Override
  public int getKeyId()
  {
    return FieldDefs.OFFSET_VALUE.id();
  }

  @Override
  public OrderEntryMode getFieldType()
  {
    return BaseOrderEntryDataHolder.PEG_OFFSET;
  }

  @Override
  public int getLayoutId()
  {
    return ViewIds.price_offset_layout;
  }

  @Override
  public void refresh()
  {
    OrderEntryDataHolder dataHolder = getDataHolder();
    // The flag is computed again from the data holder on every refresh, so it follows the holder's
    // current state instead of being stored here.
    setReadOnly( dataHolder.isOffsetApplicable() && !dataHolder.isReadOnly() );
  }

  @Override
  public boolean hasRecord()
  {
    return true;
  }
}
