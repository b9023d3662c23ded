package commands;

import fix.message.ServerResponse;

/**
 * A command with one success and one error path: an answer goes to onSuccess, an error answer, a
 * notice or a timeout to onError with its text.
 */
public abstract class ResponseCallback extends BaseCommand {

    @Override
    public void onResponse(ServerResponse response) {
        if (response.isError()) {
            onError(response.getErrorText());
        } else {
            onSuccess(response);
        }
    }

    @Override
    public void onMessage(String message) {
        onError(message);
    }

    public void onSuccess(ServerResponse response) {
    }

    public abstract void onError(String message);
}
