package userdata;

import commands.JsonCommand;

/** Hands each update of a UserDataMessage subscription to its callback. */
public class SubscribeCommand extends JsonCommand {
    public SubscribeCommand(SubscribeCallback callback) {
        super(callback, true);
    }
}
