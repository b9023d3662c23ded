package trading;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Hands the answer to a StatusMessage (its STATUS_MESSAGE) to its callback. */
public class StatusCommand extends BaseCommand {
    public final StatusCallback callback;

    public StatusCommand(StatusCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        callback.onStatus(FieldDefs.STATUS_MESSAGE.get(response.getMessage()));
    }

    @Override
    public void onMessage(String message) {
        callback.onError(message);
    }
}
