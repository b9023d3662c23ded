package login;

import commands.BaseCommand;

import fields.FieldDefs;

import fix.message.ServerResponse;

/**
 * Receives the reply to a login (sub type S success, F failure; the challenge C goes to the
 * connection listener instead). Success hands the response to the callback's onSuccess, a
 * refusal the server's code and text to onLoginRefused, any other error its text to onError.
 */
public class LoginCommand extends BaseCommand {
    public final LoginCallback callback;

    public LoginCommand(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(ServerResponse response) {
        String subType = FieldDefs.SUB_TYPE.get(response.getMessage());
        if (LoginMessage.SUCCESS.equals(subType) && !response.isError()) {
            callback.onSuccess(response);
        } else {
            String text = response.getErrorText();
            callback.onLoginRefused(FieldDefs.ERROR_CODE.get(response.getMessage()), text != null ? text : "login failed");
        }
    }

    @Override
    public void onMessage(String message) {
        callback.onError(message);
    }
}
