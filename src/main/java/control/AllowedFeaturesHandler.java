/*
 * Decodes the allowed-features field from a server response, stores that text on the session
 * tracker, then logs it.
 */
package control;

import fields.FieldDefs;

import fix.message.ServerResponse;

import utils.Logger;

public abstract class AllowedFeaturesHandler {

    public static void onFeaturesUpdated(ServerResponse r) {
        String features = FieldDefs.ALLOWED_FEATURES.decode(r.getData());
        ControlRegistry.getInstance().getSessionTracker().setAllowedFeatures(features);
        Logger.log("AllowedFeaturesUpdated:" + features, true);
    }
}
