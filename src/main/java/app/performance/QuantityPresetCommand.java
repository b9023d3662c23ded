/*
 * Request that carries a quantity preset for a contract id. putParams adds the base parameters and
 * then, for a non-zero quantity, nests it as PRF with QTY; for example 5 gives {"PRF":{"QTY":5}},
 * and 0 adds no PRF.
 */
package app.performance;

import org.json.JSONException;
import org.json.JSONObject;

import webpage.BaseWebDrivenRequest;

public class QuantityPresetCommand extends BaseWebDrivenRequest {
    public final int quantity;

    public QuantityPresetCommand(String conid, int quantity) {
        super("1", conid);
        this.quantity = quantity;
    }

    @Override
    public void putParams(JSONObject params) throws JSONException {
        super.putParams(params);

        if (quantity != 0) {
            JSONObject prf = new JSONObject();
            prf.put("QTY", quantity);
            params.put("PRF", prf);
        }
    }
}
