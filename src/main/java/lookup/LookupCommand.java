package lookup;

import commands.JsonCommand;

/** Hands the answer of a LookupMessage to its callback. */
public class LookupCommand extends JsonCommand {
    public LookupCommand(LookupCallback callback) {
        super(callback);
    }
}
