/*
 * Shows a web app whose target path comes from the fragment arguments, and updates that path in
 * place when a new intent arrives. createSubscription sets the first path. onNewIntent swaps in
 * the new extras, computes the path again with the same helper, and reloads the existing
 * subscription rather than creating a new one.
 */
package atws.activity.futuredelivery;

import atws.app.R;
import common.StringUtils;

import veltanix.DeliverySubscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.ActionBarConfig;
import atws.activity.melneno.WebDrivenFragment;
import atws.shared.activity.base.BaseSubscription;

import org.json.JSONException;

import utils.PrivacyModeSnackbar;

import melneno.WebAppType;

public class DeliveryIntentFragment extends WebDrivenFragment<DeliverySubscription> {

    public static DeliveryIntentFragment newInstance(Bundle extras) {
        DeliveryIntentFragment f = new DeliveryIntentFragment();
        f.setArguments(extras);
        return f;
    }

    /**
     * Returning false keeps this fragment open when back is pressed.
     */
    public boolean shouldCloseOnBack() {
        return false;
    }

    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer_AccountSupport_SSO;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The arguments are replaced first because targetPath reads them through requireArguments.
        // That call throws if the new intent carried no extras.
        setArguments(intent.getExtras());
        DeliverySubscription subscription = getSubscription();
        // The conidExchange extra is read first, with the same uri query fallback as in
        // createSubscription.
        subscription.setTargetPath(targetPath(requireArguments()));
        subscription.reload();
    }

    @Override
    public void onViewCreatedGuarded(View root, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(root, savedInstanceState);

        // The privacy-mode snackbar is attached only after the base view setup has run, so the
        // snackbar view can be found in the root view.
        new PrivacyModeSnackbar().showInFragment(this, getRootView().findViewById(R.id.snackbar));
    }

    @Override
    public DeliverySubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        DeliverySubscription subscription = new DeliverySubscription(subscriptionKey);
        subscription.setTargetPath(targetPath(getArguments()));
        return subscription;
    }

    /**
     * Uses the conidExchange extra unless it is null or empty. In that case, if the uri query
     * starts with "conid", it takes everything after the first '='. For example, "conid=1234"
     * gives "1234". A bare "conid" has no '=', so indexOf gives -1 and substring(0) returns the
     * whole query. Otherwise the null or empty extra is returned as is. arguments must not be
     * null.
     */
    private static String targetPath(Bundle arguments) {
        String targetPath = arguments.getString("atws.activity.conidExchange");
        if (StringUtils.isEmpty(targetPath)) {
            // fall back to the value of a "conid=..." uri query
            String query = arguments.getString("atws.uri.query");
            if (query != null && query.startsWith("conid")) {
                targetPath = query.substring(query.indexOf('=') + 1);
            }
        }
        return targetPath;
    }

    public String getTagName() {
        return "DeliveryIntentFragment";
    }

    public ActionBarConfig getFragmentType() {
        return ActionBarConfig.DEFAULT;
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }
}
