package atws.shared.account;

import java.util.List;

import account.Account;

/**
 * Hears an account chooser: the account picked, the chooser cancelled or its choice cleared, and
 * gives the accounts it offers (their ids, or the names shown).
 */
public interface AccountSelectionCallback {
    void onAccountSelected(Account account);

    default void onCancel() {
    }

    default void onClear() {
    }

    /** The ids of the accounts to offer; null offers all of the session's. */
    default List<String> getAccountList() {
        return null;
    }

    /** The names to show for the accounts; null shows their own. */
    default List<String> accountDisplayNames() {
        return null;
    }
}
