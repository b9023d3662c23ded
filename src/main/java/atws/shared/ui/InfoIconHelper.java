package atws.shared.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import utils.Logger;

/**
 * The "i" icon next to a value: shown when the value has a hint; a tap on the view shows it.
 */
public class InfoIconHelper {

    /**
     * @param screen where the hint is, for the log
     * @param titleRes the title of the hint, or null / 0
     */
    public static void setup(String hint, View clickView, ImageView icon, String screen, Integer titleRes) {
        boolean hasHint = !TextUtils.isEmpty(hint);
        if (icon != null) {
            icon.setVisibility(hasHint ? View.VISIBLE : View.GONE);
        }
        if (clickView == null) {
            return;
        }
        if (!hasHint) {
            clickView.setOnClickListener(null);
            clickView.setClickable(false);
            return;
        }
        clickView.setOnClickListener(v -> {
            Logger.log("info hint shown" + (screen != null ? " on " + screen : ""), false);
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                    .setMessage(hint)
                    .setPositiveButton(android.R.string.ok, null);
            if (titleRes != null && titleRes != 0) {
                builder.setTitle(titleRes);
            }
            builder.show();
        });
    }

    public static void setupWithTitle(String hint, View clickView, View icon, String screen, int titleRes) {
        setup(hint, clickView, icon instanceof ImageView ? (ImageView) icon : null, screen, titleRes);
        if (icon != null && !(icon instanceof ImageView)) {
            icon.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        }
    }
}
