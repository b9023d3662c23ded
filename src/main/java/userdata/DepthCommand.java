package userdata;

import commands.JsonCommand;

/** Hands each answer of a streamed UserDataMessage to its callback. */
public class DepthCommand extends JsonCommand {
    public DepthCommand(DepthCallback callback) {
        super(callback, true);
    }
}
