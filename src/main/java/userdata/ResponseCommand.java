package userdata;

import commands.JsonCommand;

/** Hands the answer of a UserDataMessage to its callback. */
public class ResponseCommand extends JsonCommand {
    public ResponseCommand(ResponseCallback callback) {
        super(callback);
    }
}
