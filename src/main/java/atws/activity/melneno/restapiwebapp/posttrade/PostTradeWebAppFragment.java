/*
 * Post-trade web app fragment on the plain RestApi web app type, with its own layout and a
 * PostTradeSubscription; a static helper builds its arguments from a contract.
 */
package atws.activity.melneno.restapiwebapp.posttrade;

import app.contract.ConidExchange;

import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import posttrade.PostTradeSubscription;

import melneno.WebAppType;

public class PostTradeWebAppFragment extends RestWebAppFragment<PostTradeSubscription> {

    /**
     * Stores both the numeric contract id and the ConidExchange's string form in one
     * WebAppContext, under the same extra key the other web app screens use for their launch
     * context.
     */
    public static Bundle createArguments(ConidExchange conidExchange) {
        Bundle bundle = new Bundle();

        WebAppContext webAppContext = new WebAppContext();
        webAppContext.setConid(conidExchange.getConid());
        webAppContext.setConidExchange(conidExchange.toString());
        bundle.putParcelable("atws.activity.webapp.url.data", webAppContext);

        return bundle;
    }

    @Override
    public int getLayoutId() {
        return 2131625607;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi;
    }

    @Override
    public PostTradeSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext context) {
        return new PostTradeSubscription(subscriptionKey, context);
    }

    @Override
    public String getFragmentName() {
        return "PostTradeWebAppFragment";
    }
}
