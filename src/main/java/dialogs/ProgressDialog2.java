package dialogs;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * A message dialog of an activity's dialog id, with OK / cancel style buttons that run actions,
 * and an action for when it is cancelled (back, or a touch outside where allowed).
 */
public class ProgressDialog2 extends TextDialog {
    private final int m_dialogId;
    private Runnable m_cancelAction;

    public ProgressDialog2(Activity activity, int dialogId) {
        this(activity, dialogId, true, false);
    }

    public ProgressDialog2(Activity activity, int dialogId, boolean cancelable, boolean canceledOnTouchOutside) {
        super(activity);
        m_dialogId = dialogId;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setOnCancelListener(dialog -> {
            if (m_cancelAction != null) {
                m_cancelAction.run();
            }
        });
    }

    public int getDialogId() {
        return m_dialogId;
    }

    /** The tag the dialog is known by: its class and its dialog id. */
    public String getDialogTag() {
        return getClass().getSimpleName() + ":" + m_dialogId;
    }

    public void setTitleId(int titleId) {
        setTitle(titleId);
    }

    public void setHeader(CharSequence title, Drawable icon) {
        setTitle(title);
        if (icon != null) {
            setIcon(icon);
        }
    }

    public void setMessageRes(int textId) {
        setMessageId(textId);
    }

    public void setPositiveButton(String text, Runnable action) {
        setButton(BUTTON_POSITIVE, text, action);
    }

    public void setNegativeButton(String text, Runnable action) {
        setButton(BUTTON_NEGATIVE, text, action);
    }

    public void setOkAction(String text, Runnable action) {
        setPositiveButton(text, action);
    }

    public void setPositiveAction(String text, Runnable action) {
        setPositiveButton(text, action);
    }

    public void setNegativeAction(String text, Runnable action) {
        setNegativeButton(text, action);
    }

    /** The main action of the dialog (a positive button). */
    public void setActionButton(String text, Runnable action) {
        setPositiveButton(text, action);
    }

    public void setCancelButton(String text, Runnable action) {
        setNegativeButton(text, action);
    }

    /** Run when the dialog is cancelled rather than answered. */
    public void setCancelAction(Runnable action) {
        m_cancelAction = action;
    }

    public void setAction(Runnable action) {
        setCancelAction(action);
    }

    /** Shows the dialog unless its activity is going away. */
    public void showDialog() {
        Activity activity = getOwnerActivity();
        if (activity != null && !activity.isFinishing() && !isShowing()) {
            show();
        }
    }
}
