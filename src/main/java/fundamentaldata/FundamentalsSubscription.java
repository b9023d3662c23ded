package fundamentaldata;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

/** The fundamentals web app of a contract: the FUNDAMENTALS descriptor with the caller's contract and report. */
public class FundamentalsSubscription extends RestWebAppSubscription {
    public FundamentalsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitLogic(this, RestWebAppName.FUNDAMENTALS, getRawInitData());
    }

    /** The URL the page started with: back from there leaves the screen. */
    public String getStartUrl() {
        return urlLogic != null ? urlLogic.loadingUrl() : null;
    }
}
