package ccpcloud;

import org.json.JSONObject;

import commands.BaseCommand;
import fields.FieldDefs;
import fix.message.ServerResponse;

/**
 * Hands the server's answers to a cloud storage request to its callback: the JSON the answer
 * carries, or the error text. A subscription stays registered for the answers that follow.
 */
public class CloudCommand extends BaseCommand {

    public interface Callback {
        void onResult(JSONObject json);

        void onFail(String message);

        /** The request is a subscription: later answers come under its id too. */
        default boolean isSubscription() {
            return false;
        }
    }

    public final Callback callback;

    public CloudCommand(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isPersistent() {
        return callback.isSubscription();
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        callback.onResult(json != null ? json : new JSONObject());
    }

    @Override
    public void onMessage(String message) {
        callback.onFail(message);
    }

    /** Hands on the answer's text as it came, in a JSON object under "raw". */
    public static class RawCommand extends CloudCommand {
        public RawCommand(Callback callback) {
            super(callback);
        }

        @Override
        public void onResponse(ServerResponse response) {
            if (response.isError()) {
                onMessage(response.getErrorText());
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("raw", FieldDefs.JSON_PAYLOAD.get(response.getMessage()));
            } catch (org.json.JSONException e) {
                onMessage(e.getMessage());
                return;
            }
            callback.onResult(json);
        }
    }
}
