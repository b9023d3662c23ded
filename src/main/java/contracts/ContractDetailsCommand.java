package contracts;

import commands.JsonCommand;

/** Hands the answer of a ContractDetailsMessage to its callback. */
public class ContractDetailsCommand extends JsonCommand {
    public ContractDetailsCommand(ContractDetailsCallback callback) {
        super(callback);
    }
}
