package atws.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import atws.shared.ui.AlertDialogFragment;
import atws.shared.util.BaseUIUtil;

/**
 * A plain alert of an activity built from the extras it was asked with: the texts that
 * AlertDialogFragment.Builder puts into a bundle (title, message, positive button). Null without
 * extras or a message.
 */
public final class DialogSource {

    private DialogSource() {
    }

    public static Dialog createDialog(Activity activity, Bundle extras) {
        if (extras == null) {
            return null;
        }
        AlertDialogFragment.DialogParams params = AlertDialogFragment.DialogParams.fromBundle(extras);
        if (params.message() == null) {
            return null;
        }
        CharSequence ok = params.positiveButtonText();
        return BaseUIUtil.createDialogBuilder(activity)
                .setTitle(params.title())
                .setMessage(params.message())
                .setPositiveButton(ok != null ? ok : activity.getString(android.R.string.ok), null)
                .create();
    }
}
