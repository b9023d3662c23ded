package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import atws.app.R;

import resources.ResourceStrings;

/**
 * Tells why closing all positions failed (dialog 113 of the close-all screen); its text is set
 * each time it shows (setErrorMessage).
 */
public class CloseAllErrorDialog extends AlertDialog {

    public CloseAllErrorDialog(Activity activity) {
        super(activity);
        setTitle(ResourceStrings.getString(R.string.CLOSE_ALL_POSITIONS));
        setButton(DialogInterface.BUTTON_POSITIVE, ResourceStrings.getString(R.string.OK), (dialog, which) -> dismiss());
    }

    public void setErrorMessage(String message) {
        setMessage(message);
    }
}
