package mta;

import alerts.AccountProvider;

/** What the trading assistant keeps in its subscription while its screen is recreated: the account it works for. */
public interface MtaSubscriptionHolder {
    AccountProvider getAccountProvider();

    void setAccountProvider(AccountProvider account);
}
