package userdata;

import commands.JsonCommand;

/** Hands the answer of a UserDataMessage to its callback. */
public class RequestCommand extends JsonCommand {
    public RequestCommand(RequestCallback callback) {
        super(callback);
    }
}
