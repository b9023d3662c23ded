package implens;

import account.Account;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.Lens;
import atws.shared.web.WebAppContext;

import lens.LensSettingsSubscription;

/** The impact lens page of an account: it reloads when the account's lens choice changes. */
public class ImpLensSubscription extends LensSettingsSubscription {
    public ImpLensSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        this(key, wac, null);
    }

    public ImpLensSubscription(BaseSubscription.SubscriptionKey key, WebAppContext wac, Account account) {
        super(key, withAccount(wac, account));
    }

    private static WebAppContext withAccount(WebAppContext wac, Account account) {
        WebAppContext context = wac != null ? wac : new WebAppContext();
        if (account != null && context.getAccountCode() == null) {
            context.setAccountCode(account.code());
        }
        return context;
    }

    @Override
    public Lens getLens() {
        return Lens.IMP;
    }

    @Override
    public boolean tracksLensStates() {
        return true;
    }
}
