package atws.shared.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A "working" dialog: a spinner and an optional message; it survives rotation.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String MESSAGE = "ProgressDialogFragment.message";
    private static final String CANCELABLE = "ProgressDialogFragment.cancelable";

    /** Call before show. */
    public void configure(boolean cancelable, String message) {
        Bundle args = new Bundle();
        args.putBoolean(CANCELABLE, cancelable);
        args.putString(MESSAGE, message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        setCancelable(args != null && args.getBoolean(CANCELABLE));
        LinearLayout content = new LinearLayout(requireContext());
        content.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(requireContext()));
        String message = args != null ? args.getString(MESSAGE) : null;
        if (message != null) {
            TextView text = new TextView(requireContext());
            text.setPadding(pad, 0, 0, 0);
            text.setText(message);
            content.addView(text);
        }
        return new AlertDialog.Builder(requireContext()).setView(content).create();
    }
}
