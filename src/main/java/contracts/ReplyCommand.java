package contracts;

import commands.JsonCommand;

/** Hands the answer of a ReplyMessage to its callback. */
public class ReplyCommand extends JsonCommand {
    public ReplyCommand(ReplyCallback callback) {
        super(callback);
    }
}
