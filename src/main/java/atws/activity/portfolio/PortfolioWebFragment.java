/*
 * Hosts the portfolio as a RestApi_SSO web app in a retained fragment. Refresh requests arrive as
 * a REFRESH_PORTFOLIO activity result. While the fragment is visible and the web app is ready, a
 * refresh action is sent to the page at once. While it is hidden, the request is stored on the
 * subscription and sent on the next resume when the web app is ready. resetSubscription
 * unsubscribes the current subscription and only logs when there is none.
 */
package atws.activity.portfolio;

import android.content.Intent;
import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.RequestCodes;
import atws.shared.web.WebAppContext;

import org.json.JSONException;

import melneno.WebAppType;

public class PortfolioWebFragment extends RestWebAppFragment<PortfolioWebAppSubscription> {

    @Override
    public int getWebLayoutId() {
        return 2131625607;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // The fragment instance is kept across configuration changes rather than recreated.
        setRetainInstance(true);
    }

    @Override
    public boolean isPortfolioWebApp() {
        return true;
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        // Because of short-circuit evaluation, the stored request is consumed only when the web
        // app is ready; otherwise it stays pending for a later resume.
        if (isWebAppReady() && getSubscription4().consumeRefreshRequest()) {
            sendToWebApp("{\"action\":\"refresh\"}");
        }
    }

    @Override
    public PortfolioWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext context) {
        // A null context is replaced with a new WebAppContext.
        return new PortfolioWebAppSubscription(
                subscriptionKey,
                context == null ? new WebAppContext() : context);
    }

    public void resetSubscription() {
        PortfolioWebAppSubscription subscription = getSubscription4();
        if (subscription != null) {
            subscription.unsubscribe(false);
        } else {
            getLogger().log(".onReset can't unsubscribe. Subscription is missed");
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.REFRESH_PORTFOLIO) {
            // When visible but not ready, the refresh is neither sent nor stored.
            if (isVisible()) {
                if (isWebAppReady()) {
                    sendToWebApp("{\"action\":\"refresh\"}");
                }
            } else {
                getSubscription4().requestRefresh();
            }
        }
    }

    @Override
    public String getLoggerName() {
        return "PortfolioWebFragment";
    }
}
