/*
 * A numeric field for a trailing stop amount, bound to the trailing_amount views plus a suffix
 * view that follows the field's visibility. Server updates from applyValue are ignored while the
 * user is editing. getPriceRules hands out a cached, non-rounding copy of the base price rules,
 * which is rebuilt when their decimals or denominator change. setOrderRules widens the text field
 * for prices with many decimals.
 */
package atws.shared.activity.orders;

import app.ids.ViewIds;

import android.view.View;

import common.StringUtils;

import control.PriceRule;

import fields.FieldDefs;

import orders.Order;
import orders.OrderEntryMode;
import orders.OrderRulesResponse;

public abstract class OrderParamItemTrailingPrice extends OrderParamItemNumeric
{
  /**
   * An unrounded copy of the last rules from the base class; it is replaced only when decimals or
   * denominator differ from the current rules.
   */
  public PriceRule cachedRules;
  public final View trailingView;
  /**
   * Keeps the holder passed to the base constructor, which applyValue and refresh read.
   */
  public final OrderEntryDataHolder dataHolder2;

  public OrderParamItemTrailingPrice( OrderEntryHost page, OrderEntryFieldBase2.ValueChangeListener listener,
                                      OrderEntryDataHolder dataHolder )
  {
    super( dataHolder,
           page,
           null,
           page.findViewById( ViewIds.trailing_amount_row ),
           ViewIds.trailing_amount_label,
           ViewIds.trailing_amount_value,
           listener,
           ViewIds.trailing_amount_down,
           ViewIds.trailing_amount_up,
           ViewIds.trailing_amount_edit,
           ViewIds.trailing_amount_unit
    );

    trailingView = page.findViewById( ViewIds.trailing_amount_suffix );
    dataHolder2 = dataHolder;
  }

  @Override
  public void applyValue( Object o )
  {
    Order order = (Order)o;
    Object value = order.getTrailingAmount();
    // An update that arrives while the field has focus or holds a user edit is dropped, so it
    // cannot overwrite what the user is typing; only the active state is still applied.
    if( !getTextField().hasFocus() && !isDirty() )
    {
      setValueFromObject( value );
    }
    else if( logger.isDebugEnabled() )
    {
      logger.debug( String.format( " ignored update hasFocus=%s , changedByUsr=%s", getTextField().hasFocus(), isDirty() ) );
    }
    setActive( !dataHolder2.isOrderLocked() );
  }

  @Override
  public PriceRule getPriceRules()
  {
    PriceRule rules = super.getPriceRules();
    if( rules != null )
    {
      PriceRule priceRule = cachedRules;
      // keep a non-rounded copy, refreshed whenever the source rules change
      if( priceRule == null || !StringUtils.areEqual( priceRule.getDecimals(), rules.getDecimals() ) ||
                       !StringUtils.areEqual( cachedRules.getDenominator(), rules.getDenominator() ) )
      {
        (cachedRules = PriceRule.copy( rules )).setRounded( false );
      }
    }
    // When the base class returns null, the copy cached earlier is returned unchanged, and that
    // copy is null if no rules have been seen yet.
    return cachedRules;
  }

  @Override
  public int getKeyId()
  {
    return FieldDefs.TRAILING_AMOUNT.id();
  }

  @Override
  public OrderEntryMode getFieldType()
  {
    return BaseOrderEntryDataHolder.TRAIL_AMOUNT;
  }

  @Override
  public void updateVisibility( boolean isAttached )
  {
    super.updateVisibility( isAttached );
    trailingView.setVisibility( isAttached ? View.VISIBLE : View.GONE );
  }

  @Override
  public int getLayoutId()
  {
    return ViewIds.trailing_layout;
  }

  @Override
  public void refresh()
  {
    setReadOnly( dataHolder2.isTrailingApplicable() && !dataHolder2.isReadOnly() );
  }

  @Override
  public void setOrderRules( OrderRulesResponse rules )
  {
    super.setOrderRules( rules );
    if( rules != null )
    {
      // For example, a price rule with 6 decimals sets the text field to 5 ems, and one with 2
      // decimals sets it to 4.
      getTextField().setEms( rules.getPriceRule().getDecimals() > 4 ? 5 : 4 );
    }
  }

  @Override
  public String toString()
  {
    return "TrailingAmount[OrderParamItemPrice]";
  }
}
