package atws.impact.carbonoffsets;

import android.os.Bundle;

import app.webapp.WebAppSubscription;

import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.WebAppType;

/**
 * The carbon offsets page inside its account-selector container: the page its arguments' web app
 * context names (its URL when it has one).
 */
public final class CarbonOffsetsWebAppFragment extends RestWebAppFragment<WebAppSubscription> {

    public static final Factory FACTORY = new Factory();

    /** Makes the fragment with the container's arguments. */
    public static final class Factory {
        public CarbonOffsetsWebAppFragment create(Bundle arguments) {
            CarbonOffsetsWebAppFragment fragment = new CarbonOffsetsWebAppFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public WebAppSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext webAppContext) {
        return new WebAppSubscription(key, webAppContext);
    }
}
