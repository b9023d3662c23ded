/*
 * Shows a rest web app page in a web-driven fragment that is bound to a RestWebAppSubscription.
 * Subscription creation goes through initSubscription, which prepares the web app settings first
 * and then hands them to the subclass's createSubscription(subId, WebAppContext). Once the view
 * exists, a KeyboardPanel built over that view and the subscription receives user-input requests
 * through sendUserInput. Every loaded URL is echoed to the subscription's onMessageReceived. A
 * lifecycle helper pauses the web view when the fragment hides and resumes it when it shows.
 */
package atws.activity.melneno.restapiwebapp;

import android.os.Bundle;
import android.view.View;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.KeyboardPanel;
import atws.shared.activity.base.ActivityMask;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rest WebApp fragment
 */
public abstract class RestWebAppFragment<T extends RestWebAppSubscription> extends WebDrivenFragment<T> {

    /**
     * Set only in onViewCreatedGuarded, so sendUserInput depends on the view having been created.
     */
    public KeyboardPanel webAppController;

    public class RestWebAppFragmentHelper extends BaseFragmentLogic {
        public RestWebAppFragmentHelper(ActivityCallbacks activity, ActivityMask navigator) {
            super(activity, navigator);
        }

        @Override
        public void hide(boolean isUsing) {
            // Pausing happens only when the web view exists and reports ready. Pause runs before
            // the base hide and resume after the base show, so the web view is paused for as long
            // as the fragment is hidden.
            if (RestWebAppFragment.this.getWebView() != null && RestWebAppFragment.this.isWebViewReady()) {
                RestWebAppFragment.this.getWebViewHolder().pause();
            }
            super.hide(isUsing);
        }

        @Override
        public void show(boolean isCreatingState) {
            super.show(isCreatingState);
            if (RestWebAppFragment.this.getWebView() != null && RestWebAppFragment.this.isWebViewReady()) {
                RestWebAppFragment.this.getWebViewHolder().resume();
            }
        }
    }

    @Override
    public void loadUrl(String url, Integer reqId) {
        super.loadUrl(url, reqId);
        // The subscription is told about the URL and request id only after the base class has
        // started loading it.
        getSubscription().onMessageReceived(url, reqId);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        this.webAppController = new KeyboardPanel(view, getSubscription());
    }

    @Override
    public RestWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey subId, Object... args) {
        // Delegates to initSubscription so the settings are prepared before the subclass builds
        // the subscription.
        return initSubscription(subId, args);
    }

    /** Creates the page's subscription with the fragment's web app context; subclasses bind more to it. */
    @SuppressWarnings("unchecked")
    public T initSubscription(BaseSubscription.SubscriptionKey subId, Object... args) {
        // This must run first so that getWebAppSettings returns the settings that are passed to
        // the subclass factory.
        prepareWebAppSettings();
        // The unchecked cast relies on the subclass factory returning an instance of T.
        return (T) createSubscription(subId, getWebAppSettings());
    }

    public abstract RestWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey subId, WebAppContext initData);

    /** Whether this page is the portfolio web app (the portfolio screen's page says so). */
    public boolean isPortfolioWebApp() {
        return false;
    }

    @Override
    public BaseFragmentLogic createLifecycleHelper() {
        return new RestWebAppFragmentHelper(this, getNavigator());
    }

    public List getSectionItems() {
        WebAppContext initData = getWebAppSettings();
        // The result is a read-only view of the items, or null when there are no settings or no
        // items, so callers must handle null.
        List items = initData != null ? initData.getItems() : null;
        if (items != null) {
            return Collections.unmodifiableList(items);
        }
        return null;
    }

    public void sendUserInput(boolean show, String skinClass, JSONArray options)
    {
        webAppController.setContent(show, skinClass, options);
    }
}
