/*
 * A drop-down field that picks the unit of the trailing amount, either amt or %, placed in the
 * same row and layout as the trailing amount field. applyValue loads the order's unit, falls back
 * to amt, and activates the field only while the order is not locked. Its popup is placed with the
 * fixed ANCHOR_RECT through TrailingUnitAdapter, which createCallbacks returns.
 */
package atws.shared.activity.orders;

import app.ids.ViewIds;

import android.graphics.Rect;

import fields.FieldDefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.StringUtils;

import orders.Order;

public abstract class OrderParamItemTrailingUnit extends DropDownOrderField
{
  /**
   * Fixed-size list from Arrays.asList; the constructor passes a new ArrayList copy, so the
   * field's own item list can grow without affecting this constant.
   */
  public static final List<String> UNIT_OPTIONS = Arrays.asList( "amt", "%" );

  /**
   * Shifts the popup 5 pixels to the left and takes the top, right and bottom from the drop-down's
   * shared padding offset.
   */
  public static final Rect ANCHOR_RECT = new Rect( -5, DropDownOrderField.popupPaddingOffset.top,
                                            DropDownOrderField.popupPaddingOffset.right,
                                            DropDownOrderField.popupPaddingOffset.bottom);

  public static Rect getAnchorRect()
  {
    return ANCHOR_RECT;
  }

  public final OrderEntryDataHolder dataHolder;

  public OrderParamItemTrailingUnit( OrderEntryHost page, OrderEntryFieldBase2.ValueChangeListener listener, OrderEntryDataHolder dataHolder )
  {
    super( page, new ArrayList<>( UNIT_OPTIONS ), page.findViewById( ViewIds.trailing_amount_row ), ViewIds.trailing_unit_label, ViewIds.trailing_unit_value, ViewIds.trailing_unit_dropdown, listener );

    this.dataHolder = dataHolder;
  }

  @Override
  public void applyValue( Object o )
  {
    Order order = (Order)o;
    Object value = order.getTrailingUnit();
    String unit = value != null? value.toString() : "";
    // A null or empty unit selects amt, while the text view still shows the raw unit: for null it
    // shows an empty string, not amt.
    setValue( StringUtils.isNotEmpty( unit ) ? unit : "amt" );
    getTextView().setText( unit );
    setActive( !dataHolder.isOrderLocked() );
  }

  @Override
  public int getKeyId()
  {
    return FieldDefs.TRAILING_UNIT.id();
  }

  @Override
  public String toText( Object value )
  {
    return formatUnit( ( String )value );
  }

  /**
   * Returns the unit unchanged; toText goes through it, so a subclass can override it to change
   * how units are displayed.
   */
  public String formatUnit( String value )
  {
    return value;
  }

  @Override
  public int getLayoutId()
  {
    return ViewIds.trailing_layout;
  }

  @Override
  public DropDownOrderField.DropDownCallbacks createCallbacks( OrderFlags delegate )
  {
    return new TrailingUnitAdapter( this, delegate );
  }

  @Override
  public void refresh()
  {
    setReadOnly( dataHolder.isTrailingApplicable() && !dataHolder.isReadOnly() );
  }

  @Override
  public String findValue( String value ) { return value; }

  @Override
  public String toString()
  {
    return "TrailingAmountUnit[OrderParamItemDropDown]";
  }
}
