/*
 * Debug text dialog whose entered text is stored as the global CQE link override in CoreHolder and
 * confirmed with a short toast.
 */
package atws.activity.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import core.CoreHolder;

public class CqeLinkOverrideDialog extends HotKeyManager.TextInputDialog {
    private final Activity activity;

    public CqeLinkOverrideDialog(Context context, String title, String currentOverride, Activity activity) {
        super(context, title, currentOverride);
        this.activity = activity;
    }

    @Override
    public void onTextEntered(String text) {
        // A static field, so the value stays set for the process until another entry replaces it.
        CoreHolder.linkOverrideUrl = text;
        Toast.makeText(activity, text + " is overriding links in all CQE responses.", Toast.LENGTH_SHORT).show();
    }
}
