package ads;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

/** The offers (ads manager) web app: the ADS_MANAGER descriptor. */
public class AdsSubscription extends RestWebAppSubscription {
    public AdsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitLogic(this, RestWebAppName.ADS_MANAGER, getRawInitData());
    }
}
