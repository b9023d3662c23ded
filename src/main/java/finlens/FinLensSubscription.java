package finlens;

import account.Account;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import implens.ImpLensSubscription;

/** The financial lens page of an account. */
public class FinLensSubscription extends ImpLensSubscription {
    public FinLensSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac, Account account) {
        super(key, wac, account);
    }

    @Override
    public Lens getLens() {
        return Lens.FIN;
    }
}
