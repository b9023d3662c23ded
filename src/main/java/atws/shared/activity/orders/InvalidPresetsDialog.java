/*
 * Shows an error message, passed in a Bundle under the "ERROR_MESSAGE" key, inside a
 * ProgressDialog2 with the invalid-presets title; createDialog is the entry point and builds no
 * dialog without a message.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import resources.ResourceStrings;

import dialogs.ProgressDialog2;

import android.app.Activity;
import android.os.Bundle;

import app.ids.StringIds2;

import utils.Logger;

public class InvalidPresetsDialog extends ProgressDialog2 {

    /**
     * Resolved once when the class initializes, so the title keeps the string found at that
     * moment.
     */
    public static final String TITLE = ResourceStrings.getString(StringIds2.invalid_presets_title);

    public InvalidPresetsDialog(Activity activity, int dialogId) {
        super(activity, dialogId, false, false);
    }

    public static InvalidPresetsDialog createDialog(Activity activity, Bundle arguments) {
        InvalidPresetsDialog result = new InvalidPresetsDialog(activity, 124);
        String errorMessage = arguments != null ? arguments.getString("ERROR_MESSAGE") : null;
        // A null Bundle, a missing key and an empty string all end here with a null result, so
        // callers must handle a null dialog.
        if (StringUtils.isEmpty(errorMessage)) {
            Logger.warning("Cannot create InvalidPresetsDialog, message is empty");
            return null;
        }
        result.setMessageText(errorMessage);
        result.setHeader(TITLE, null);
        // Lets a tap outside the dialog cancel it.
        result.setCanceledOnTouchOutside(true);
        return result;
    }
}
