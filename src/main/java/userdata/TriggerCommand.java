package userdata;

import commands.JsonCommand;

/** Hands the answer of a triggering UserDataMessage to its callback. */
public class TriggerCommand extends JsonCommand {
    public TriggerCommand(TriggerCallback callback) {
        super(callback);
    }
}
