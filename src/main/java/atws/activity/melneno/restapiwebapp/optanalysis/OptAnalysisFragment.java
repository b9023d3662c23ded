/*
 * Option analysis web app fragment on the SSO JSI web app type, with close, pull-to-refresh and
 * the feature check all off, that builds an OptAnalysisSubscription from the given key and
 * context.
 */
package atws.activity.melneno.restapiwebapp.optanalysis;

import android.os.Bundle;

import atws.activity.melneno.restapiwebapp.RestWebAppFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import optanalysis.OptAnalysisSubscription;

import melneno.WebAppType;

public class OptAnalysisFragment extends RestWebAppFragment<OptAnalysisSubscription> {

    /**
     * Factory used by OptAnalysisActivity; the bundle becomes the fragment arguments as given.
     */
    public static OptAnalysisFragment newInstance(Bundle args) {
        OptAnalysisFragment fragment = new OptAnalysisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isCloseEnabled() {
        return false;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.RestApi_SSO_JSI;
    }

    public boolean isPullToRefreshEnabled() {
        return false;
    }

    /**
     * Returns false unconditionally instead of deferring to the base implementation.
     */
    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public OptAnalysisSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, WebAppContext context) {
        return new OptAnalysisSubscription(subscriptionKey, context);
    }

    @Override
    public String getFragmentName() {
        return "OptAnalysisFragment";
    }

}
