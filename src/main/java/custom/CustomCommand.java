package custom;

import commands.JsonCommand;

/** Hands the answer of a CustomMessage to its callback. */
public class CustomCommand extends JsonCommand {
    public CustomCommand(CustomCallback callback) {
        super(callback);
    }
}
