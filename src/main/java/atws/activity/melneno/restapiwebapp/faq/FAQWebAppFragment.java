/*
 * Configures the FAQ web app fragment: RestApi_SSO type, a plain WebAppSubscription built from the
 * key and context, a fixed name, back navigation and a single-instance flag.
 */
package atws.activity.melneno.restapiwebapp.faq;

import atws.activity.base.ActionBarConfig;
import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import app.webapp.WebAppSubscription;

import melneno.WebAppType;

public class FAQWebAppFragment extends RestWebAppFragment<WebAppSubscription> implements atws.shared.activity.configmenu.ConfigMenuListener {

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    /**
     * Nothing beyond the key and the main context is passed, so the FAQ page uses default
     * subscription behaviour.
     */
    @Override
    public WebAppSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext mainContext) {
        return new WebAppSubscription(key, mainContext);
    }

    public String getWebAppName() {
        return "FAQWebAppFragment";
    }

    public ActionBarConfig getNavigationMode() {
        return ActionBarConfig.BACK;
    }

    public boolean isSingleInstance() {
        return true;
    }
}
