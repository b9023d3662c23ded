package atws.shared.activity.orders;

import common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import fields.FieldDefs;

/**
 * Saves the price cap as the contract's preset ("set_preset"): the same order side, product and
 * group as the get_preset request, with the price cap field in the form the get_preset answer
 * carries it (value, extra_value, modifier).
 */
public class PriceCapSavePresetRequest extends KeyedOrderEntryBase
{
  public PriceCapSavePresetRequest( ParamValuePair priceCap, int productId, char side ) throws JSONException
  {
    initRequest();
    JSONObject args = new JSONObject();
    args.put( "action", "set_preset" );
    JSONObject data = new JSONObject();
    data.put( "order_side", String.valueOf( side ) );
    if( !StringUtils.isUndefined( productId ) )
    {
      data.put( "product_id", productId );
    }
    data.put( "group_id", "primary" );
    data.put( "fields", toFields( priceCap ) );
    args.put( "data", data );

    setPayload( FieldDefs.JSON_PAYLOAD.create( args.toString() ) );
  }

  /** The price cap as the preset's fields: {"price_cap_primary": {value, extra_value, modifier}}. */
  public static JSONObject toFields( ParamValuePair priceCap ) throws JSONException
  {
    JSONObject primary = new JSONObject();
    primary.put( "value", priceCap.getPrimaryValue() );
    primary.put( "extra_value", priceCap.getSecondaryValue() );
    primary.put( "modifier", priceCap.getUnit() );
    JSONObject fields = new JSONObject();
    fields.put( "price_cap_primary", primary );
    return fields;
  }
}
