package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.attrs.AppContext;
import atws.app.R;
import service.ServiceResponse;

/**
 * Shows the answer of a CQE service (ServiceResponse): its HTML message with the disclaimer under it,
 * an OK button, and the answer's link as a second button that opens it.
 */
public class ResponseDialogFactory {

    /** onClose (may be null) runs when the dialog goes away. */
    public static Dialog createDialog(Activity activity, String title, ServiceResponse response, Runnable onClose) {
        String message = response.message();
        String disclaimer = response.getDisclaimer();
        String html = (message != null ? message : "") + (!TextUtils.isEmpty(disclaimer) ? "<br/><br/><small>" + disclaimer + "</small>" : "");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT))
                .setPositiveButton(R.string.OK, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        String link = response.link();
        if (!TextUtils.isEmpty(link)) {
            String caption = response.linkCaption();
            builder.setNeutralButton(!TextUtils.isEmpty(caption) ? caption : link, (d, which) -> AppContext.instance().openUrl(link, false));
        }
        if (onClose != null) {
            builder.setOnDismissListener(d -> onClose.run());
        }
        return builder.create();
    }
}
