package dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ids.ViewIds;


/**
 * A dialog with a title, a message and a note under it, and up to three buttons (positive,
 * negative, alternate) that run their actions. A subclass may give its own content layout
 * (getLayoutId); the message then goes to its view with the id "message", if it has one.
 */
public class TextDialog extends AlertDialog {
    /** A button text id that means: no such button. */
    public static final int NONE = Integer.MAX_VALUE;

    private final View m_content;
    private final TextView m_message;
    private final TextView m_note;

    public TextDialog(Activity activity) {
        this(activity, null, null, NONE, NONE, NONE, null, null, null);
    }

    /**
     * @param positiveText a string id, or NONE
     * @param positive run by the positive button; back cancels the dialog, and the caller's cancel
     *                 listener (or its own back handling) says what runs then
     */
    public TextDialog(Activity activity, String title, String message, int positiveText, int negativeText, int alternateText,
                      Runnable positive, Runnable negative, Runnable alternate) {
        super(activity);
        setOwnerActivity(activity);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            m_content = getLayoutInflater().inflate(layoutId, null);
            m_message = m_content.findViewById(ViewIds.message);
            m_note = null;
        } else {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
            content.setPadding(pad, pad / 2, pad, 0);
            m_message = new TextView(activity);
            m_message.setId(ViewIds.message);
            m_note = new TextView(activity);
            m_note.setPadding(0, pad / 2, 0, 0);
            m_note.setVisibility(View.GONE);
            content.addView(m_message);
            content.addView(m_note);
            m_content = content;
        }
        setView(m_content);
        setMessageText(message);
        setButton(BUTTON_POSITIVE, positiveText, positive);
        setButton(BUTTON_NEGATIVE, negativeText, negative);
        setButton(BUTTON_NEUTRAL, alternateText, alternate);
    }

    /** The content layout; 0 for the standard one (message and note). */
    public int getLayoutId() {
        return 0;
    }

    public View getContentView() {
        return m_content;
    }

    public void setMessageText(CharSequence text) {
        if (m_message != null) {
            m_message.setText(text);
            m_message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessageId(int textId) {
        setMessageText(getContext().getString(textId));
    }

    /** A second, smaller text under the message; null hides it. */
    public void setNote(CharSequence note) {
        if (m_note != null) {
            m_note.setText(note);
            m_note.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
        }
    }

    private void setButton(int which, int textId, Runnable action) {
        if (textId != NONE && textId != 0) {
            setButton(which, getContext().getString(textId), action);
        }
    }

    /** A button with text that runs action (if any) and closes the dialog; null text removes none. */
    public void setButton(int which, CharSequence text, final Runnable action) {
        if (text != null) {
            setButton(which, text, (DialogInterface.OnClickListener) (dialog, w) -> {
                if (action != null) {
                    action.run();
                }
            });
        }
    }
}
