package impact;

import android.app.Activity;

import app.ids.StringIds2;

import dialogs.ProgressDialog2;

import resources.ResourceStrings;

/**
 * The Impact order ticket's cancel question, a dialog of an activity's dialog id: its cancel
 * button runs the action, OK leaves the order as it is.
 */
public class ImpactOrderDialog extends ProgressDialog2 {

    public ImpactOrderDialog(Activity activity, int dialogId, Runnable onCancelOrder) {
        super(activity, dialogId, true, true);
        setMessageText(ResourceStrings.getString(StringIds2.confirmCancelMessage));
        setPositiveButton(ResourceStrings.getString(StringIds2.actionCancel), onCancelOrder);
        setNegativeButton(ResourceStrings.getString(StringIds2.actionOk), null);
    }
}
