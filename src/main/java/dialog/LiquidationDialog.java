package dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import dialogs.TextDialog;

import service.ServiceResponse;

/**
 * Explains why a trade was a liquidation: the explanation service's text (with its disclaimer under
 * it) once it has come, the given default text until then and when none comes, and a progress
 * indicator while it is asked for. Closing it in any way runs the close action.
 */
public class LiquidationDialog extends TextDialog {
    private final String m_defaultText;
    private final ProgressBar m_progress;

    public LiquidationDialog(Activity activity, String defaultText, Runnable onClose) {
        super(activity);
        m_defaultText = defaultText;
        m_progress = new ProgressBar(activity);
        m_progress.setIndeterminate(true);
        ((ViewGroup) getContentView()).addView(m_progress);
        setMessageText(defaultText);
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (Runnable) null);
        setOnDismissListener(dialog -> {
            if (onClose != null) {
                onClose.run();
            }
        });
    }

    /** The dialog with the explanation already at hand (null: still to come). */
    public static LiquidationDialog create(Activity activity, String defaultText, ServiceResponse response, Runnable onClose) {
        LiquidationDialog dialog = new LiquidationDialog(activity, defaultText, onClose);
        if (response != null) {
            dialog.setResponse(response);
        }
        return dialog;
    }

    /** The explanation came: its text (the default one when it has none) and its disclaimer. */
    public void setResponse(ServiceResponse response) {
        hideProgress();
        String text = response != null && !response.noExplanation() ? response.message() : null;
        setMessageText(TextUtils.isEmpty(text) ? m_defaultText : text);
        setNote(response != null ? response.getDisclaimer() : null);
    }

    /** Nothing more will come: the progress indicator goes. */
    public void hideProgress() {
        m_progress.setVisibility(View.GONE);
    }
}
