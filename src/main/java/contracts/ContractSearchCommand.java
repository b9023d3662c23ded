package contracts;

import commands.JsonCommand;

/** Hands the answer of a contract search (contract.ContractMessage) to its callback. */
public class ContractSearchCommand extends JsonCommand {
    public ContractSearchCommand(ContractSearchCallback callback) {
        super(callback);
    }
}
