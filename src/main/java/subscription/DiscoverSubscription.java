package subscription;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import common.StringUtils;

import melneno.RestWebAppName;

/** The discover web app: the DISCOVER descriptor, opened at a container (containerId) when one is given. */
public class DiscoverSubscription extends RestWebAppSubscription {
    public final String containerId;

    public DiscoverSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData, String containerId) {
        super(key, initData);
        this.containerId = containerId;
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        WebAppContext context = getInitData();
        if (StringUtils.isNotEmpty(containerId)) {
            context.addParam("containerId", containerId);
        }
        return new RestWebAppInitLogic(this, RestWebAppName.DISCOVER, context);
    }
}
