/*
 * Loads a rest web app's context by its RestWebAppName. The context comes either from a stored
 * BackgroundTaskRunner entry or from a descriptor requested and parsed through ServiceLocator.
 * Both paths clone the stored context, pass the clone through applyInitData (which subclasses
 * extend), keep the result in webAppContext and then call notifyLoaded, which runs the inherited
 * load. Request errors and invalid descriptors are posted to the UI thread as load failures.
 */
package atws.activity.melneno.restapiwebapp;

import android.app.Activity;

import atws.activity.melneno.WebDrivenHost;
import atws.shared.web.WebAppContext;

import control.ServiceLocator;

import java.util.Map;

import resources.ResourceStrings;

import links.LinkEntry;
import links.VideoLinkCallback;

import utils.Logger;

import melneno.BackgroundTaskRunner;
import melneno.RestWebAppName;

public class RestWebAppNamedLogic extends RestWebAppUrlLogic {

    public final RestWebAppName restWebAppName;

    public RestWebAppNamedLogic(WebDrivenHost host, RestWebAppName restWebAppName) {
        super(host);
        this.restWebAppName = restWebAppName;
    }

    public void postError(final int statusCode, final String statusMessage) {
        Activity activity = host.getActivity();
        if (activity != null) {
            // onLoadFailed runs on the UI thread. When no activity is available, the error is only
            // logged.
            activity.runOnUiThread(() -> showError(statusCode, statusMessage));
        } else {
            Logger.logError("Can't handle error processing. Activity is null. Error message: " + statusMessage);
        }
    }

    public final void showError(int statusCode, String statusMessage) {
        onLoadFailed(statusCode, statusMessage);
    }

    public WebAppContext applyInitData(WebAppContext initData) {
        return prepareWebAppContext(initData);
    }

    public void notifyLoaded() {
        super.load();
    }

    @Override
    public void load() {
        // A runner found for this name means the descriptor was fetched earlier, so the network
        // request is skipped.
        BackgroundTaskRunner bgTaskRunner = BackgroundTaskRunner.find(restWebAppName);
        if (bgTaskRunner == null) {
            ServiceLocator.instance().requestWebAppDescriptor(restWebAppName, new VideoLinkCallback() {
                @Override
                public void onError(String errorMessage) {
                    postError(300, errorMessage);
                }

                @Override
                public void onResult(Map map) {
                    LinkEntry linkEntry = ServiceLocator.parseWebAppDescriptor(restWebAppName, map);
                    // For a null or invalid entry, the failure is posted and the method returns.
                    // Nothing is stored, webAppContext is left as it was, and notifyLoaded is not
                    // called.
                    if (linkEntry == null || linkEntry.isValid() == false) {
                        postError(300, ResourceStrings.getString(2132085107));
                        return;
                    }

                    WebAppContext initData = WebAppContext.fromDescriptor(linkEntry);

                    // The unmodified descriptor context is stored before it is applied, so later
                    // loads for the same name start from the same data.
                    BackgroundTaskRunner.store(restWebAppName, initData);

                    // Working on a clone keeps applyInitData's changes, such as merged data or the
                    // skip-SSO flag, out of the stored copy that later loads reuse.
                    webAppContext = applyInitData(initData.clone());

                    notifyLoaded();
                }
            });
        } else {
            WebAppContext initData = bgTaskRunner.getInitData();

            webAppContext = applyInitData(initData.clone());

            notifyLoaded();
        }
    }

    public RestWebAppName getRestWebAppName() {
        return restWebAppName;
    }
}
