package aliases;

import account.Account;
import account.AllocationDataHolder;

/**
 * Resolves the account alias of the session to the text shown: the display name of the account
 * it names, else the alias itself; a blank alias gives null.
 */
public final class Aliases {
    private Aliases() {
    }

    public static String resolve(String alias) {
        if (alias == null || alias.trim().isEmpty()) {
            return null;
        }
        Account account = AllocationDataHolder.instance().find(alias);
        return account != null ? account.getDisplayName() : alias;
    }
}
