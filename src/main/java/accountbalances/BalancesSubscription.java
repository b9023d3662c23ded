package accountbalances;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

/** The balances web app: the BALANCES descriptor for the chosen account; it needs an account. */
public class BalancesSubscription extends RestWebAppSubscription {
    public BalancesSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitLogic(this, RestWebAppName.BALANCES, getRawInitData()) {
            @Override
            public boolean requiresAccount() {
                return true;
            }
        };
    }
}
