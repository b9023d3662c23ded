package app.webapp;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import common.StringUtils;

import melneno.RestWebAppName;

/**
 * A web app page opened with a context: the context's own URL when it has one, else the web app the context
 * names (by default the FAQ).
 */
public class WebAppSubscription extends RestWebAppSubscription {
    public WebAppSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        WebAppContext context = getRawInitData();
        if (context != null && StringUtils.isNotEmpty(context.getUrl())) {
            return new RestWebAppUrlLogic(context, this);
        }
        RestWebAppName name = context != null ? RestWebAppName.byCodeName(context.getWebAppName()) : null;
        return new RestWebAppInitLogic(this, name != null ? name : RestWebAppName.FAQ, context);
    }
}
