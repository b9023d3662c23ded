package posttrade;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

/**
 * The page of the post-trade screen's share sheet: the post-trade web app, opened with the sheet's
 * context (its page, the contract, the side and the model).
 */
public class SharePostTradeSubscription extends RestWebAppSubscription {
    public SharePostTradeSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitLogic(this, RestWebAppName.POST_TRADE, getRawInitData());
    }
}
