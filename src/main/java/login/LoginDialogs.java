package login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ProgressBar;

import atws.app.R;

/**
 * The dialogs of a login: the one shown while it runs and the one that tells of a server error.
 */
public final class LoginDialogs {
    private LoginDialogs() {
    }

    public static Dialog createLoginDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.LOGIN_IN_PROGRESS)
                .setView(new ProgressBar(activity))
                .setCancelable(false)
                .create();
    }

    public static Dialog createServerErrorDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.LOGIN_SERVER_ERROR)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
