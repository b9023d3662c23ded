package atws.shared.activity.alerts;

import account.Account;

/** Who may create alerts: a known account that is not read-only (a read-only account gets AlertDialogs' read-only dialog). */
public final class AlertsPermissions {

    private AlertsPermissions() {
    }

    public static boolean isAllowed(Account account) {
        return account != null && !Account.isEmpty(account) && !account.isReadOnly();
    }
}
