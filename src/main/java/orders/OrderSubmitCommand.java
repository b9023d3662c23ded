package orders;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The command an order (OrderMessage) is sent with: the answer's ids and warnings go to onUpdate,
 * a refusal to onEvent with its reason (and what explains it), no answer in time to onDone.
 */
public class OrderSubmitCommand extends BaseCommand {
    public final MarketDataListener listener;

    public OrderSubmitCommand(MarketDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(ServerResponse response) {
        String payload = FieldDefs.JSON_PAYLOAD.get(response.getMessage());
        JSONObject json;
        try {
            json = payload != null ? new JSONObject(payload) : new JSONObject();
        } catch (JSONException e) {
            listener.onEvent("bad order answer: " + e.getMessage(), null);
            return;
        }
        if (response.isError()) {
            listener.onEvent(response.getErrorText(), OrderSubmitError.fromJson(json.optJSONObject("cqe")));
        } else {
            listener.onUpdate(new OrderSubmitResult(json));
        }
    }

    @Override
    public void onMessage(String message) {
        if (message != null && message.startsWith("timeout")) {
            listener.onDone();
        } else {
            listener.onEvent(message, null);
        }
    }
}
