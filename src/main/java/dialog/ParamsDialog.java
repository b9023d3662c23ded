package dialog;

import android.app.Activity;

import dialogs.TextDialog;

import utils.DialogParams;

/**
 * A text dialog filled from DialogParams. A subclass with its own layout (hasStandardLayout
 * false) places and wires its buttons itself in setParams.
 */
public class ParamsDialog extends TextDialog {
    private final int m_dialogId;
    private DialogParams m_params;

    public ParamsDialog(Activity activity, int dialogId, DialogParams params) {
        super(activity);
        m_dialogId = dialogId;
        if (hasStandardLayout()) {
            setupLayout(activity, getLayoutId(), null, null);
            setupButtons(getLayoutId(), android.R.string.ok, NONE, null, null, null);
        }
        setParams(params);
    }

    public int getDialogId() {
        return m_dialogId;
    }

    public boolean hasStandardLayout() {
        return true;
    }

    /** The standard layout: a plain cancelable dialog; pos and neg run on OK and on cancel. */
    public void setupLayout(Activity activity, int layoutId, Runnable pos, Runnable neg) {
        setCancelable(true);
        if (neg != null) {
            setOnCancelListener(dialog -> neg.run());
        }
    }

    /** The standard buttons: pos and neg are string ids (or NONE). */
    public void setupButtons(int layoutId, int pos, int neg, Runnable actionPos, Runnable actionNeg, Runnable actionLink) {
        if (pos != NONE) {
            setButton(BUTTON_POSITIVE, getContext().getString(pos), actionPos);
        }
        if (neg != NONE) {
            setButton(BUTTON_NEGATIVE, getContext().getString(neg), actionNeg);
        }
    }

    public DialogParams getParams() {
        return m_params;
    }

    public void setParams(DialogParams params) {
        m_params = params;
        if (params != null) {
            setTitle(params.getTitle());
            setMessageText(params.getMessage());
        }
    }
}
