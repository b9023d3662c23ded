package atws.activity.orders;

import account.Account;

/**
 * The order ticket's screen as its subscription sees it: told of the account the order is for,
 * whenever it changes (OrderEditSubscription.setEditActivity/onAccountUpdated).
 */
public interface EditActivityCallback {
    void setAccount(Account account);
}
