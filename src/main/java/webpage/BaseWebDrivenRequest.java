package webpage;

import melneno.WebDrivenRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message for a server-driven page about one contract: the message's version ("V") and the
 * contract's conid ("CONID"), with what the kind of message adds (putParams).
 */
public class BaseWebDrivenRequest extends WebDrivenRequest {
    public final String version;
    public final String conid;

    public BaseWebDrivenRequest(String version, String conid) {
        this.version = version;
        this.conid = conid;
    }

    /** Puts the message's fields. */
    public void putParams(JSONObject params) throws JSONException {
        params.put("V", version);
        if (conid != null) {
            params.put("CONID", conid);
        }
    }

    @Override
    public void fillPayload(JSONObject payload) throws JSONException {
        putParams(payload);
    }
}
