package contracts;

import commands.JsonCallback;
import commands.JsonCommand;

/** Hands the answer of a StatusMessage (the trading status of the markets) to its callback. */
public class StatusCommand extends JsonCommand {
    /** Receives the answer as JSON. */
    public interface Callback extends JsonCallback {
    }

    public StatusCommand(Callback callback) {
        super(callback);
    }
}
