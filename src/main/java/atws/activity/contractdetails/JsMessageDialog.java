/*
 * Shows a JavaScript message as an alert: the HTML text under "JS_MESSAGE" in the extras becomes
 * the message. Both the OK button and cancelling remove managed dialog 84 from the owner activity.
 * show and dismiss do nothing while the activity is finishing.
 */
package atws.activity.contractdetails;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import atws.app.R;
import atws.shared.app.ActivityGuard;
import atws.shared.util.BaseUIUtil;

import resources.ResourceStrings;

public final class JsMessageDialog extends AlertDialog {

    public JsMessageDialog(Activity activity, Bundle extra) {
        super(activity);
        String jsMessage = extra.getString("JS_MESSAGE");
        setMessage(BaseUIUtil.fromHtml(jsMessage));
        setButton(DialogInterface.BUTTON_POSITIVE, ResourceStrings.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The owner activity must be set by the time this runs, as it is used without a
                // null check.
                getOwnerActivity().removeDialog(84);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                getOwnerActivity().removeDialog(84);
            }
        });
    }

    public void dismiss() {
        if (ActivityGuard.isFinishing(getContext())) {
            return;
        }
        super.dismiss();
    }

    public void show() {
        if (ActivityGuard.isFinishing(getContext())) {
            return;
        }
        super.show();
    }
}
