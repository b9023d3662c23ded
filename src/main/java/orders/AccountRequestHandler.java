package orders;

import commands.BaseCommand;

import fix.message.ServerResponse;

import org.json.JSONObject;

/** Hands the answer to an AccountRequest to its callback; a null callback ignores it. */
public class AccountRequestHandler extends BaseCommand {
    public final AccountParamsCallback callback;

    public AccountRequestHandler(AccountParamsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject json, ServerResponse response) {
        if (callback != null) {
            callback.onParams(new OrderParamValue(json));
        }
    }

    @Override
    public void onMessage(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }
}
