package dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import dialogs.ProgressDialog2;

/**
 * A message dialog of an activity's dialog id: an optional title and icon over the message; the
 * caller sets its buttons.
 */
public class MessageDialog extends ProgressDialog2 {

    public MessageDialog(Activity activity, int dialogId, CharSequence title, Drawable icon, String message) {
        super(activity, dialogId);
        if (title != null || icon != null) {
            setHeader(title, icon);
        }
        setMessageText(message);
    }
}
