package mtasubscription;

import alerts.AccountProvider;

import atws.shared.activity.base.BaseSubscription;

import mta.MtaSubscriptionHolder;

/** The trading assistant screen's subscription: it keeps the account the assistant works for. */
public class MtaSubscription extends BaseSubscription implements MtaSubscriptionHolder {
    private AccountProvider m_account;

    public MtaSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public AccountProvider getAccountProvider() {
        return m_account;
    }

    @Override
    public void setAccountProvider(AccountProvider account) {
        m_account = account;
    }
}
