/*
 * Builds a price cap get_preset request as a JSON payload. The data object carries the order side
 * as a one-character string, the group primary, and a single requested field, price_cap_primary.
 * product_id is added only when the id is defined. initRequest runs before the payload is set, and
 * JSONException from building the JSON reaches the caller.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fields.FieldDefs;

public class PriceCapPresetRequest extends KeyedOrderEntryBase
{

  public PriceCapPresetRequest( int productId, char side ) throws JSONException
  {
    initRequest();
    JSONObject args = new JSONObject();
    args.put( "action", "get_preset" );
    JSONObject data = new JSONObject();
    data.put( "order_side", String.valueOf( side ) );
    if( !StringUtils.isUndefined( productId ) )
    {
      data.put("product_id", productId);
    }
    data.put( "group_id", "primary" );
    JSONArray fields = new JSONArray();
    fields.put( "price_cap_primary" );
    data.put( "fields", fields );
    args.put( "data", data );

    setPayload( FieldDefs.JSON_PAYLOAD.create( args.toString() ) );
  }
}
