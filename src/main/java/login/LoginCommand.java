package login;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

/**
 * Receives the reply to a login (sub type S success, F failure; the challenge C goes to the
 * connection listener instead). Success hands the response to the callback's onSuccess; a
 * failure hands the server's text to onError and keeps the server's error code.
 */
public class LoginCommand extends BaseCommand {
    public final LoginCallback callback;
    public volatile Integer errorCode;

    public LoginCommand(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ServerResponse response) {
        String subType = FieldDefs.SUB_TYPE.get(response.getMessage());
        if (LoginMessage.SUCCESS.equals(subType) && !response.isError()) {
            callback.onSuccess(response);
        } else {
            errorCode = FieldDefs.ERROR_CODE.get(response.getMessage());
            String text = response.getErrorText();
            onMessage(text != null ? text : "login failed");
        }
    }

    @Override
    public void onMessage(String message) {
        callback.onError(message);
    }

    /** The server's code of the last refusal (LoginErrorCode ids), or null. */
    public Integer errorCode() {
        return errorCode;
    }
}
