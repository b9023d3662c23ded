package contracts;

import commands.JsonCommand;

/** Hands the answer of a CompanyMessage to its callback. */
public class CompanyCommand extends JsonCommand {
    public CompanyCommand(CompanyCallback callback) {
        super(callback);
    }
}
