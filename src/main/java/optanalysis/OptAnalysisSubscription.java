package optanalysis;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

/** The option analysis web app of an underlying: the OPTION_ANALYSIS descriptor with the contract. */
public class OptAnalysisSubscription extends RestWebAppSubscription {
    public OptAnalysisSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitLogic(this, RestWebAppName.OPTION_ANALYSIS, getRawInitData());
    }
}
