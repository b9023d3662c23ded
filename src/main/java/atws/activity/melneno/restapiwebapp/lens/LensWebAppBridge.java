/*
 * Intercepts commands from the web app's JavaScript before the base subscription sees them.
 * Commands that tryHandleUrl accepts stop there. An ia-url-open command opens IAPortfolioActivity
 * with the given URL wrapped in a fresh WebAppContext. A manage_ia_model command hands the model
 * id to AdvisorsLauncher.
 */
package atws.activity.melneno.restapiwebapp.lens;

import common.StringUtils;

import android.app.Activity;
import android.content.Intent;

import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.impact.explore.iaportfolio.IAPortfolioActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import advisors.AdvisorsLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RestWebAppSubscription adapter handling lens specific commands sent from the web app's JS code.
 */
public abstract class LensWebAppBridge extends RestWebAppSubscription {

    public LensWebAppBridge(BaseSubscription.SubscriptionKey key, WebAppContext wac) {
        super(key, wac);
    }

    @Override
    public String preProcessCustomSentData(JSONObject parsed, String cmd) throws JSONException {
        // Returns without calling the superclass, so URL commands are not processed twice.
        if (tryHandleUrl(cmd)) {
            return null;
        }
        // Each missing piece (data object, url, activity) is logged and the command is dropped.
        // optString yields an empty string for an absent key, which isEmpty rejects.
        if ("ia-url-open".equals(cmd)) {
            JSONObject data = parsed.optJSONObject("data");
            if (data == null) {
                logger().log(".preProcessCustomSentData can't process action ia-url-open. No data found in JSON");
                return null;
            }
            String url = data.optString("url");
            if (StringUtils.isEmpty(url)) {
                logger().log(".preProcessCustomSentData can't process action ia-url-open. URL was not found");
                return null;
            }
            Activity activity = getActivity();
            if (activity == null) {
                logger().log(".preProcessCustomSentData can't process action ia-url-open. Activity was not found");
                return null;
            }
            Intent intent = new Intent(activity, IAPortfolioActivity.class);
            WebAppContext cont = new WebAppContext();
            // The URL reaches the new activity under the webapp url-data extra key, the same key
            // the settings activity uses for its context.
            intent.putExtra("atws.activity.webapp.url.data", cont.withUrl(url));
            activity.startActivity(intent);
            return null;
        }
        if ("manage_ia_model".equals(cmd)) {
            JSONObject data = parsed.optJSONObject("data");
            if (data == null) {
                logger().log(".preProcessCustomSentData can't process action manage_ia_model. No data found in JSON");
                return null;
            }
            String modelId = data.optString("model");
            if (StringUtils.isEmpty(modelId)) {
                logger().log(".preProcessCustomSentData can't process action manage_ia_model. Model id was not " +
                        "found");
                return null;
            }
            // Unlike ia-url-open, this branch does not return after launching, so manage_ia_model
            // also reaches the superclass.
            AdvisorsLauncher.manageModel(modelId);
        }
        return super.preProcessCustomSentData(parsed, cmd);
    }
}
