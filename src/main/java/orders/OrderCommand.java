package orders;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the server's answer to an OrderMessage to its OrderCallback: the JSON payload as a map,
 * the order id, the message id, the status text and the error text; then completes it.
 */
public class OrderCommand extends BaseCommand {
    public final OrderCallback callback;

    public OrderCommand(OrderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        Map data = new HashMap();
        if (json != null) {
            for (Iterator keys = json.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                data.put(key, json.opt(key));
            }
        }
        String status = FieldDefs.ORDER_STATUS.get(response.getMessage());
        callback.onData(data, FieldDefs.ORDER_ID.get(response.getMessage()), callback.getId(), status, null);
        if (status != null) {
            callback.onStatus(status);
        }
        callback.onComplete();
    }

    @Override
    public void onMessage(String message) {
        callback.onData(new HashMap(), null, callback.getId(), null, message);
        callback.onComplete();
    }
}
