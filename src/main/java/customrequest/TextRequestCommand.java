package customrequest;

import commands.JsonCallback;
import commands.JsonCommand;

/** Hands the answer of a TextRequestMessage to its callback. */
public class TextRequestCommand extends JsonCommand {
    /** Receives the answer as JSON. */
    public interface Callback extends JsonCallback {
    }

    public TextRequestCommand(Callback callback) {
        super(callback);
    }
}
