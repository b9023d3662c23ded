package common;

import android.app.Activity;
import android.app.Dialog;

import atws.app.R;
import atws.shared.util.BaseUIUtil;

/** The program's own dialogs that no screen builds itself (ActivityDialogs hands them out by id). */
public final class CommonDialogs {
    private CommonDialogs() {
    }

    /** Dialog 60: the request could not be completed (the general error), closed with OK. */
    public static Dialog createDialog(Activity activity) {
        return BaseUIUtil.createTextDialog(activity, activity.getString(R.string.GENERAL_ERROR), null);
    }
}
