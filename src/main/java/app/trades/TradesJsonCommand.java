/*
 * Trade command parameters that write optional fields into the request JSON: the exchange under
 * "CEX" when it is non-empty, and a nested "PRSTS" object holding "OPIM" true when the flag is
 * set. With no exchange and the flag off, the JSON is left unchanged.
 */
package app.trades;

import common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import melneno.WebDrivenCommandParams;

public class TradesJsonCommand extends WebDrivenCommandParams {
  public final String exchange;
  public final boolean opimFlag;

  public TradesJsonCommand(String accountId, String exchange, boolean opimFlag) {
    super(accountId, null);
    this.exchange = exchange;
    this.opimFlag = opimFlag;
  }

  @Override
  public void fillJson(JSONObject json) throws JSONException {
    if (StringUtils.isNotEmpty(exchange)) {
      json.put("CEX", exchange);
    }

    if (opimFlag) {
      JSONObject json2 = new JSONObject();
      json2.put("OPIM", true);
      json.put("PRSTS", json2);
    }
  }
}
