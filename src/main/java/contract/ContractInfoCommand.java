package contract;

import commands.JsonCallback;
import commands.JsonCommand;

/** Hands the answer of a contracts.ContractInfoMessage (the contract's trading information) to its callback. */
public class ContractInfoCommand extends JsonCommand {
    /** Receives the answer as JSON. */
    public interface Callback extends JsonCallback {
    }

    public ContractInfoCommand(Callback callback) {
        super(callback);
    }
}
