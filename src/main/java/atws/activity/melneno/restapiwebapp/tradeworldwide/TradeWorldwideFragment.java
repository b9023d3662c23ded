package atws.activity.melneno.restapiwebapp.tradeworldwide;

import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;
import melneno.WebAppType;

/** Trade worldwide: the DISCOVER web app at its markets of the world page. */
public class TradeWorldwideFragment extends RestWebAppFragment<RestWebAppSubscription> {
    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public RestWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        return new RestWebAppSubscription(key, initData) {
            @Override
            public RestWebAppUrlLogic createUrlLogic() {
                WebAppContext context = getInitData();
                if (context.getRelativeUrl() == null) {
                    context.setRelativeUrl("worldwide");
                }
                return new RestWebAppInitLogic(this, RestWebAppName.DISCOVER, context);
            }
        };
    }
}
