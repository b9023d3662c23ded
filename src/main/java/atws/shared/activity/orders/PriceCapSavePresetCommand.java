/*
 * Handles the server's reply to saving a price-cap preset and tells the user by toast. A
 * set_preset reply with a non-empty disclaimer shows it as a long error toast, otherwise a short
 * saved message. A reply with an empty action shows its disclaimer or a generic failure, and any
 * other action is only logged. Errors and unparseable JSON also end in a toast, always posted to
 * the main thread by showToast.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import resources.ResourceStrings;

import android.widget.Toast;

import app.ids.StringIds2;

import app.navigation.ServiceLocator;

import atws.shared.util.BaseUIUtil;

import fix.message.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import fields.FieldDefs;

import commands.ResponseCallback;

public class PriceCapSavePresetCommand extends ResponseCallback {

    @Override
    public void onError(String msg) {
        Logger.warn(msg);
        showToast(msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onSuccess(ServerResponse message) {
        String json = FieldDefs.charset.decode(message.getData());
        try {
            JSONObject jsonObject = new JSONObject(json);

            // optString yields an empty string when action is absent, so such replies take the
            // isEmpty branch below.
            String action = jsonObject.optString("action");
            if (StringUtils.areEqual(action, "set_preset")) {
                JSONObject data = jsonObject.optJSONObject("data");

                // Without a data object the save is taken as successful.
                if (data != null) {
                    String warning = data.optString("disclaimer");
                    // In a set_preset reply, a non-empty disclaimer counts as an error and is
                    // shown in place of the saved message.
                    boolean error = StringUtils.isNotEmpty(warning);
                    if (!error) {
                        warning = ResourceStrings.getString(StringIds2.presetSaved);
                    }
                    showToast(warning, error ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                } else {
                    showToast(ResourceStrings.getString(StringIds2.presetSaved), Toast.LENGTH_SHORT);
                }
            } else if (StringUtils.isEmpty(action)) {
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                String warning = jsonObjectData != null ? jsonObjectData.getString("disclaimer") : null;
                Logger.warn("PriceCapSavePresetCommand: Server could not process JSON string");
                // A blank disclaimer falls back to the generic failure text.
                if (!StringUtils.hasText(warning)) {
                    warning = ResourceStrings.getString(StringIds2.presetSaveFailed);
                }
                showToast(warning, Toast.LENGTH_LONG);
            } else {
                Logger.warn("PriceCapSavePresetCommand: malformed server response. Invalid action: " + action);
            }
        } catch (JSONException e) {
            Logger.error("Error processing MidPrice save preset response json: " + e.getMessage(), e);
            // A parse failure gets the generic failure text, shown for the short duration.
            showToast(ResourceStrings.getString(StringIds2.presetSaveFailed), Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(final String text, final int length) {
        // The toast is built inside the posted runnable, so it is created and shown on the main
        // thread whatever thread calls showToast.
        BaseUIUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ServiceLocator.getPlatformServices().getContext(), text, length).show();
            }
        });
    }
}
