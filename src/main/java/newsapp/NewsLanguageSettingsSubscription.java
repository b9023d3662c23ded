package newsapp;

import news.NewsSubscription;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

/** The news languages page: the NEWS web app at its language settings. */
public class NewsLanguageSettingsSubscription extends NewsSubscription {
    public NewsLanguageSettingsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        WebAppContext context = getInitData();
        if (context.getRelativeUrl() == null) {
            context.setRelativeUrl("settings/languages");
        }
        return new RestWebAppInitLogic(this, RestWebAppName.NEWS, context);
    }
}
