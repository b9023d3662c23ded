package account;

import commands.JsonCommand;

/** Hands the answer of an AccountDataMessage to its callback. */
public class AccountDataCommand extends JsonCommand {
    public AccountDataCommand(AccountDataCallback callback) {
        super(callback);
    }
}
