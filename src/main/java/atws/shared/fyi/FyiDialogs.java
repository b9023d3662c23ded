package atws.shared.fyi;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The dialogs of the notifications (FYI).
 */
public final class FyiDialogs {

    private FyiDialogs() {
    }

    /**
     * A notification's extended text, given as HTML: shown formatted, its links open when tapped,
     * closed with OK.
     */
    public static Dialog createHtmlDialog(Activity activity, String html) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(android.R.string.ok, (d, which) -> d.dismiss())
                .create();
        dialog.setOnShowListener(d -> {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        return dialog;
    }
}
