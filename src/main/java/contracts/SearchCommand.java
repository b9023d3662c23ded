package contracts;

import commands.JsonCallback;
import commands.JsonCommand;

/** Hands the answer of a SearchMessage (what can be searched) to its callback. */
public class SearchCommand extends JsonCommand {
    /** Receives the answer as JSON. */
    public interface Callback extends JsonCallback {
    }

    public SearchCommand(Callback callback) {
        super(callback);
    }
}
