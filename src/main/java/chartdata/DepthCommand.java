package chartdata;

import commands.JsonCommand;

/** Hands each answer of a DepthMessage (it streams) to its callback. */
public class DepthCommand extends JsonCommand {
    public DepthCommand(DepthCallback callback) {
        super(callback, true);
    }
}
