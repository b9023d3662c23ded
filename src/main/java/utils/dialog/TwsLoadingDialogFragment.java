package utils.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.shared.util.BaseUIUtil;

/**
 * A modal "loading" dialog (spinner and text) that survives rotation; at most one a fragment
 * manager.
 */
public class TwsLoadingDialogFragment extends DialogFragment {
    public static final String TAG = "TwsLoadingDialogFragment";
    private static final String TEXT = "TwsLoadingDialogFragment.text";

    public static void showTwsLoad(FragmentManager fm, String text) {
        if (fm.findFragmentByTag(TAG) != null || fm.isStateSaved()) {
            return;
        }
        TwsLoadingDialogFragment fragment = new TwsLoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(TEXT, text);
        fragment.setArguments(args);
        fragment.show(fm, TAG);
    }

    public static void dismissTwsLoad(FragmentManager fm) {
        fm.executePendingTransactions();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        LinearLayout content = new LinearLayout(requireContext());
        content.setGravity(Gravity.CENTER_VERTICAL);
        int pad = BaseUIUtil.dpToPx(24);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(requireContext()));
        TextView text = new TextView(requireContext());
        text.setPadding(pad, 0, 0, 0);
        text.setText(getArguments() != null ? getArguments().getString(TEXT) : null);
        content.addView(text);
        return new AlertDialog.Builder(requireContext()).setView(content).create();
    }
}
