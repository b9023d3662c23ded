package melneno;

import fields.FieldDefs;

import fix.message.FixMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of a server-driven web page to the server (type "WD"): its id and a JSON payload. A page subscribes
 * ({"A":"SUB","T":type,"Q":query,"S":subscribe}), sends what the page posts ({"A":"DATA","T":type,"D":data}) and
 * unsubscribes ({"A":"UNSUB"}); a decision is {"A":"DECIDE","D":decision,"SYM":symbol,"F":flag}.
 */
public class WebDrivenMessage extends FixMessage {
    public static final String TYPE = "WD";

    public WebDrivenMessage() {
        super(TYPE);
    }

    public static WebDrivenMessage create(String id, JSONObject payload) {
        WebDrivenMessage m = new WebDrivenMessage();
        m.addField(FieldDefs.ID.create(id));
        m.addField(FieldDefs.JSON_PAYLOAD.create(payload.toString()));
        return m;
    }

    public static WebDrivenMessage subscribe(String id, String type, JSONObject query, JSONObject subscribe) throws JSONException {
        return create(id, new JSONObject().put("A", "SUB").put("T", type).put("Q", query).put("S", subscribe));
    }

    public static WebDrivenMessage data(String id, String type, JSONObject data) throws JSONException {
        return create(id, new JSONObject().put("A", "DATA").put("T", type).put("D", data));
    }

    public static WebDrivenMessage unsubscribe(String id) throws JSONException {
        return create(id, new JSONObject().put("A", "UNSUB"));
    }

    public static WebDrivenMessage create(String messageId, String decision, String symbol, boolean flag) {
        try {
            return create(messageId, new JSONObject().put("A", "DECIDE").put("D", decision).put("SYM", symbol).put("F", flag));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
