package preview;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import orders.OrderSubmitError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The command a what-if request is sent with: the answer's JSON becomes the impact; an error answer
 * goes to onError with what explains it (its JSON "cqe"), a timeout or notice to onFailure.
 */
public class PreviewCallbackWrapper extends BaseCommand {
    public final PreviewCallback callback;

    public PreviewCallbackWrapper(PreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ServerResponse response) {
        String payload = FieldDefs.JSON_PAYLOAD.get(response.getMessage());
        JSONObject json = null;
        try {
            json = payload != null ? new JSONObject(payload) : null;
        } catch (JSONException e) {
            callback.onFailure("bad preview answer: " + e.getMessage());
            return;
        }
        if (response.isError()) {
            callback.onError(response.getErrorText(), json != null ? OrderSubmitError.fromJson(json.optJSONObject("cqe")) : null);
        } else {
            callback.onResult(new OrderPreviewResult.ImpactResponse(json != null ? json : new JSONObject()));
        }
    }

    @Override
    public void onMessage(String message) {
        callback.onFailure(message);
    }
}
