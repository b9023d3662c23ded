package atws.shared.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * An alert (title, message, up to three buttons) as a fragment, so it survives re-creation. The
 * Builder puts its content in the arguments; the listener hears the buttons, cancel and dismiss
 * with the dialog's request code.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TITLE = "atws.alert.title";
    private static final String MESSAGE = "atws.alert.message";
    private static final String POSITIVE = "atws.alert.positive";
    private static final String NEGATIVE = "atws.alert.negative";
    private static final String NEUTRAL = "atws.alert.neutral";
    private static final String REQUEST_CODE = "atws.alert.request_code";
    private static final String AUTO_DISMISS = "atws.alert.auto_dismiss";
    private static final String CANCELABLE = "atws.alert.cancelable";

    /**
     * Hears an alert. Each event has two names; override either.
     */
    public interface AlertDialogListener {
        default void onShow(int requestCode, DialogInterface dialog) {
        }

        default void onClick(int requestCode, DialogInterface dialog, int which) {
            onButtonClick(requestCode, dialog, which);
        }

        default void onButtonClick(int requestCode, DialogInterface dialog, int which) {
            onDialogButtonClicked(requestCode, dialog, which);
        }

        default void onDialogButtonClicked(int requestCode, DialogInterface dialog, int which) {
        }

        default void onCancel(int requestCode, DialogInterface dialog) {
            onDialogCancelled(requestCode, dialog);
        }

        default void onDialogCancelled(int requestCode, DialogInterface dialog) {
        }

        default void onDismiss(int requestCode, DialogInterface dialog) {
            onDialogDismissed(requestCode, dialog);
        }

        default void onDialogDismissed(int requestCode, DialogInterface dialog) {
        }
    }

    public interface Listener extends AlertDialogListener {
    }

    /**
     * The content of an alert, built into the fragment's arguments.
     */
    public static class Builder {
        private final Bundle m_args = new Bundle();

        public Builder title(CharSequence title) {
            m_args.putCharSequence(TITLE, title);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            return title(title);
        }

        public Builder message(CharSequence message) {
            m_args.putCharSequence(MESSAGE, message);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            return message(message);
        }

        public Builder positiveButton(CharSequence text) {
            m_args.putCharSequence(POSITIVE, text);
            return this;
        }

        public Builder setPositiveButton(CharSequence text) {
            return positiveButton(text);
        }

        public Builder positiveText(CharSequence text) {
            return positiveButton(text);
        }

        public Builder negativeButton(CharSequence text) {
            m_args.putCharSequence(NEGATIVE, text);
            return this;
        }

        public Builder setNegativeButton(CharSequence text) {
            return negativeButton(text);
        }

        public Builder negativeText(CharSequence text) {
            return negativeButton(text);
        }

        public Builder neutralText(CharSequence text) {
            m_args.putCharSequence(NEUTRAL, text);
            return this;
        }

        public Builder requestCode(int requestCode) {
            m_args.putInt(REQUEST_CODE, requestCode);
            return this;
        }

        public Builder dialogId(int dialogId) {
            return requestCode(dialogId);
        }

        /**
         * The alert closes itself after a button.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            m_args.putBoolean(AUTO_DISMISS, autoDismiss);
            return this;
        }

        /**
         * Back or a tap outside cancels the alert (the default) or not.
         */
        public Builder setCancelable(boolean cancelable) {
            m_args.putBoolean(CANCELABLE, cancelable);
            return this;
        }

        public Bundle build() {
            return new Bundle(m_args);
        }
    }

    /**
     * The content of an alert read back from its arguments.
     */
    public static final class DialogParams {
        private final Bundle m_args;

        private DialogParams(Bundle args) {
            m_args = args != null ? args : new Bundle();
        }

        public static DialogParams fromBundle(Bundle args) {
            return new DialogParams(args);
        }

        public CharSequence title() {
            return m_args.getCharSequence(TITLE);
        }

        public CharSequence message() {
            return m_args.getCharSequence(MESSAGE);
        }

        public CharSequence positiveButtonText() {
            return m_args.getCharSequence(POSITIVE);
        }

        public CharSequence negativeButtonText() {
            return m_args.getCharSequence(NEGATIVE);
        }

        public CharSequence neutralButtonText() {
            return m_args.getCharSequence(NEUTRAL);
        }

        public int requestCode() {
            return m_args.getInt(REQUEST_CODE);
        }

        public boolean autoDismiss() {
            return m_args.getBoolean(AUTO_DISMISS, true);
        }
    }

    private AlertDialogListener m_listener;

    public static AlertDialogFragment newInstance(Builder builder) {
        AlertDialogFragment f = new AlertDialogFragment();
        f.setArguments(builder.build());
        f.setCancelable(builder.m_args.getBoolean(CANCELABLE, true));
        return f;
    }

    public static AlertDialogFragment create(Builder builder) {
        return newInstance(builder);
    }

    public void setListener(AlertDialogListener listener) {
        m_listener = listener;
    }

    public void setButtonListener(AlertDialogListener listener) {
        m_listener = listener;
    }

    public AlertDialogListener getListener() {
        return m_listener;
    }

    public DialogParams params() {
        return DialogParams.fromBundle(getArguments());
    }

    public int requestCode() {
        return params().requestCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateFragment(savedInstanceState);
    }

    /**
     * Runs in onCreate.
     */
    public void onCreateFragment(Bundle savedInstanceState) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogParams p = params();
        AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
        if (p.title() != null) {
            b.setTitle(p.title());
        }
        if (p.message() != null) {
            b.setMessage(p.message());
        }
        if (p.positiveButtonText() != null) {
            b.setPositiveButton(p.positiveButtonText(), this);
        }
        if (p.negativeButtonText() != null) {
            b.setNegativeButton(p.negativeButtonText(), this);
        }
        if (p.neutralButtonText() != null) {
            b.setNeutralButton(p.neutralButtonText(), this);
        }
        AlertDialog dialog = b.create();
        dialog.setOnShowListener(d -> {
            if (m_listener != null) {
                m_listener.onShow(requestCode(), d);
            }
        });
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (m_listener != null) {
            m_listener.onClick(requestCode(), dialog, which);
        }
        if (params().autoDismiss() && isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (m_listener != null) {
            m_listener.onCancel(requestCode(), dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (m_listener != null) {
            m_listener.onDismiss(requestCode(), dialog);
        }
    }
}
